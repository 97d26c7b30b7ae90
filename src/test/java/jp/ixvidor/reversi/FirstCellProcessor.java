package jp.ixvidor.reversi;

/**
 * Answers the first enabled cell. ReversiTest loads it from a jar.
 */
public class FirstCellProcessor extends Processor {
	@Override
	public Position nextPosition(Board board, Piece piece, long time) {
		return board.getEnablePositions(piece).iterator().next();
	}
}
