package jp.ixvidor.reversi.viewer;

/**
 * Receives the cell clicked on a ReversiPanel.
 */
public interface ReversiPanelListener {
    public void boardClicked(int x, int y, ReversiPanel panel);
}
