/*
 * Draws a reversi board in a Swing panel and turns mouse clicks into cell coordinates for
 * registered listeners. The board is a square fitted inside the panel with a margin, centred, and
 * split into Board.SIZE cells per side. paintComponent and the click handler compute that square
 * the same way, so drawing and hit testing agree. setBoard passes the given board's pieces into
 * the panel's own Board and repaints.
 */
package jp.ixvidor.reversi.viewer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JPanel;

import jp.ixvidor.reversi.Board;
import jp.ixvidor.reversi.Piece;

@SuppressWarnings("serial")
public class ReversiPanel extends JPanel {
    public static final Color BACKGROUND = new Color(40, 130, 60);
    public static final Color LINE = new Color(70, 220, 120);
    public static final Color BLACK_PIECE = Color.BLACK;
    public static final Color WHITE_PIECE = Color.WHITE;
    public static final int BOARD_SPACE = 10;
    public static final int PIECE_SPACE = 2;

    private Board _board = new Board();
    private ArrayList<ReversiPanelListener> _listeners = new ArrayList<ReversiPanelListener>();

    public ReversiPanel() {
        setBackground(BACKGROUND);
        setFocusable(true);

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                _mouseClicked(e);
            }
        });
    }

    public void setBoard(Board board) {
        _board.setBoard(board.getBoard());
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        int width;
        int height;
        int x;
        int y;
        super.paintComponent(g);

        // Side of the square is the smaller of width and height after a BOARD_SPACE margin on each
        // side. Example: a 300x200 panel gives 280 and 180, so the side is 180.
        width = getWidth() - BOARD_SPACE * 2;
        height = getHeight() - BOARD_SPACE * 2;
        width = (width < height) ? width : height;

        // A panel too small for the margin shows only its background.
        if (width <= 0) {
            return;
        }

        // Centres the square, and in the 300x200 example the origin is (60, 10).
        x = (getWidth() - width) / 2;
        y = (getHeight() - width) / 2;

        g.setColor(LINE);

        // Draws Board.SIZE + 1 lines per direction to include the outer border. Each offset is
        // computed from i in double and truncated, so rounding does not build up across cells.
        for (int i = 0; i <= Board.SIZE; i++) {
            int wx = x + (int) (i * (double) width / Board.SIZE);
            g.drawLine(wx, y, wx, y + width);
        }

        for (int i = 0; i <= Board.SIZE; i++) {
            int wy = y + (int) (i * (double) width / Board.SIZE);
            g.drawLine(x, wy, x + width, wy);
        }

        {
            // pieces is indexed [row][column], that is [y][x].
            Piece[][] pieces = _board.getBoard();

            for (int yi = 0; yi < Board.SIZE; yi++) {
                for (int xi = 0; xi < Board.SIZE; xi++) {
                    if (pieces[yi][xi] == Piece.BLACK) {
                        g.setColor(BLACK_PIECE);
                    } else if (pieces[yi][xi] == Piece.WHITE) {
                        g.setColor(WHITE_PIECE);
                    } else {
                        continue;
                    }

                    // Each disc fills its cell inset by PIECE_SPACE on every side, using the same
                    // line positions as the grid.
                    int wx1 = x + (int) (xi * (double) width / Board.SIZE) + PIECE_SPACE;
                    int wy1 = y + (int) (yi * (double) width / Board.SIZE) + PIECE_SPACE;
                    int wx2 = x + (int) ((xi + 1) * (double) width / Board.SIZE) - PIECE_SPACE;
                    int wy2 = y + (int) ((yi + 1) * (double) width / Board.SIZE) - PIECE_SPACE;

                    // Skips the disc when the inset leaves no positive size.
                    if ((wx1 < wx2) && (wy1 < wy2)) {
                        g.fillOval(wx1, wy1, wx2 - wx1, wy2 - wy1);
                    }
                }
            }
        }
    }

    public void addReversiPanelListener(ReversiPanelListener listener) {
        _listeners.add(listener);
    }

    public void removeReversiPanelListener(ReversiPanelListener listener) {
        _listeners.remove(listener);
    }

    /**
     * Notifies listeners in the order they were added, passing the cell and this panel.
     */
    protected void fireBoardClicked(int x, int y) {
        for (ReversiPanelListener listener : _listeners) {
            listener.boardClicked(x, y, this);
        }
    }

    private void _mouseClicked(MouseEvent e) {
        int x = -1;

        int y = -1;
        int width;
        int height;

        // Repeats the square computation from paintComponent so a click maps to the cell drawn
        // under it.
        width = getWidth() - BOARD_SPACE * 2;
        height = getHeight() - BOARD_SPACE * 2;
        width = (width < height) ? width : height;

        if (width <= 0) {
            return;
        }

        {
            int px = (getWidth() - width) / 2;
            int py = (getHeight() - width) / 2;

            // The column is the last grid line lying strictly left of the click. Example: side
            // 180, origin 60, eight cells put lines at 60, 82, 105, so a click at x 90 gives
            // column 1.
            for (int i = 0; i <= Board.SIZE; i++) {
                if (e.getX() > px + (int) (i * (double) width / Board.SIZE)) {
                    x = i;
                }
            }

            for (int i = 0; i <= Board.SIZE; i++) {
                if (e.getY() > py + (int) (i * (double) width / Board.SIZE)) {
                    y = i;
                }
            }
        }

        // A click on or before the first line leaves -1, and one past the last line gives
        // Board.SIZE, so both are ignored.
        if ((x < 0) || (y < 0) || (Board.SIZE <= x) || (Board.SIZE <= y)) {
            return;
        }

        fireBoardClicked(x, y);
    }
}
