/*
 * Holds an 8×8 reversi grid of Piece values and applies the placement rule: a move is legal only
 * if, in at least one of eight directions, a run of opposing pieces is closed by the mover's own
 * piece. _getReverseDirections works out which directions qualify, and putPiece, isEnablePosition,
 * getEnablePositions and hasEnablePositions all build on it. The move logic reads the grid as
 * _board[y][x] and treats off-board coordinates as empty. The grid can be copied in and out as
 * arrays, or written as a string of 64 comma-separated ordinals that the string constructor reads
 * back.
 */
package jp.ixvidor.reversi;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;

import jp.ixvidor.util.StringUtil;

public class Board {
	public static final int SIZE = 8;
	/**
	 * Unit steps (dx, dy) to the eight neighbours, filled by the static block; index i here
	 * matches index i of the per-direction arrays in _getReverseDirections and putPiece.
	 */
	private static final int[][] _DIRECTIONS = new int[8][2];

	private Piece[][] _board = new Piece[SIZE][SIZE];

	/**
	 * Sets every cell to NONE, then places the diagonal opening: WHITE on the two centre cells
	 * with equal indices, BLACK on the other two.
	 */
	public Board() {
		for (int x = 0; x < SIZE; x++) {
			for (int y = 0; y < SIZE; y++) {
				_board[x][y] = Piece.NONE;
			}
		}
		_board[3][3] = Piece.WHITE;
		_board[4][4] = Piece.WHITE;
		_board[3][4] = Piece.BLACK;
		_board[4][3] = Piece.BLACK;
	}

	/**
	 * Copies element by element, so later writes to the caller's inner arrays don't reach this
	 * board; the source must be at least 8×8.
	 */
	public Board(Piece[][] board) {
		for (int x = 0; x < SIZE; x++) {
			for (int y = 0; y < SIZE; y++) {
				_board[x][y] = board[x][y];
			}
		}
	}

	/**
	 * Reads the 64 ordinals written by getBoardString, sending value x*8+y to _board[x][y]. Each
	 * value is parsed with NONE's ordinal as the fallback and mapped through Piece.valueOf. With
	 * fewer than 64 values, no cell is assigned.
	 */
	public Board(String board) {
		String[] values = board.split(",");

		if (values.length >= 64) {
			for (int x = 0; x < SIZE; x++) {
				for (int y = 0; y < SIZE; y++) {
					_board[x][y] = Piece.valueOf(StringUtil.parseInt(values[x
							* SIZE + y], Piece.NONE.ordinal()));
				}
			}
		}
	}

	/**
	 * Returns a fresh copy, so callers can change it without touching this board.
	 */
	public Piece[][] getBoard() {
		Piece[][] board = new Piece[SIZE][SIZE];

		for (int x = 0; x < SIZE; x++) {
			for (int y = 0; y < SIZE; y++) {
				board[x][y] = _board[x][y];
			}
		}
		return board;
	}

	public void setBoard(Piece[][] board) {
		for (int x = 0; x < SIZE; x++) {
			for (int y = 0; y < SIZE; y++) {
				_board[x][y] = board[x][y];
			}
		}
	}

	/**
	 * Returns, for each direction index, whether placing piece at (x,y) would flip pieces that
	 * way; the result is all false when the cell is off the board or occupied.
	 */
	private boolean[] _getReverseDirections(int x, int y, Piece piece) {
		boolean[] availables = new boolean[8];

		// check piece position
		if (x < 0 || y < 0 || x >= SIZE || y >= SIZE || _board[y][x] != Piece.NONE) {
			return availables;
		}

		// Per direction: the current scan cell in [0] and [1], and a state in [2], where -1 is
		// dead, 0 is still on an opposing run and 1 means the run is closed by an own piece.
		int[][] positions = new int[8][3];

		// get opposite piece
		Piece targetPiece = (piece == Piece.BLACK) ? Piece.WHITE : Piece.BLACK;

		// check adjacent pieces
		for (int i = 0; i < 8; i++) {
			// calculate position
			int px = x + _DIRECTIONS[i][0];
			int py = y + _DIRECTIONS[i][1];

			// check position
			if (px < 0 || py < 0 || px >= SIZE || py >= SIZE) {
				positions[i][2] = -1;
				continue;
			}

			// check piece
			if (_board[py][px] != targetPiece) {
				positions[i][2] = -1;
				continue;
			}

			// store position
			positions[i][0] = px;
			positions[i][1] = py;
			positions[i][2] = 0;
		}

		// find available directions
		boolean found = true;

		// Each pass moves every direction in state 0 forward by one cell, and the loop ends after
		// a pass that moves none. Example on the opening board: BLACK at x=2, y=3 looks right
		// (index 6), finds WHITE at (3,3), steps to (4,3), finds BLACK there, and index 6 becomes
		// 1.
		while (found) {
			found = false;

			for (int i = 0; i < 8; i++) {
				// check exist
				if (positions[i][2] < 0) {
					continue;
				}

				// calculate position
				int px = positions[i][0] + _DIRECTIONS[i][0];
				int py = positions[i][1] + _DIRECTIONS[i][1];

				// check position and piece
				if (positions[i][2] == 0) {
					// check position
					if (px < 0 || py < 0 || px >= SIZE || py >= SIZE) {
						positions[i][2] = -1;
						continue;
					}

					// check piece
					if (_board[py][px] == Piece.NONE) {
						positions[i][2] = -1;
						continue;
					} else if (_board[py][px] == piece) {
						positions[i][2] = 1;
						continue;
					} else {
						positions[i][0] = px;
						positions[i][1] = py;
						found = true;
						continue;
					}
				}
			}
		}

		// set availables
		for (int i = 0; i < 8; i++) {
			if (positions[i][2] == 1) {
				availables[i] = true;
			}
		}

		return availables;
	}

	public Piece getPiece(Position position) {
		return getPiece(position.getX(), position.getY());
	}

	public Piece getPiece(int x, int y) {
		if (x < 0 || y < 0 || x >= SIZE || y >= SIZE) {
			return Piece.NONE;
		}
		return _board[y][x];
	}

	public boolean putPiece(Position position, Piece piece) {
		return putPiece(position.getX(), position.getY(), piece);
	}

	/**
	 * Places piece and flips the captured runs, then returns true; when no direction qualifies it
	 * returns false and leaves the board as it was. Each flip walk stops at the first cell that
	 * isn't an opposing piece, which is the closing own piece found beforehand.
	 */
	public boolean putPiece(int x, int y, Piece piece) {
		// get reversible directions
		boolean[] availables = _getReverseDirections(x, y, piece);

		// check direction
		boolean put = false;

		for (int i = 0; i < 8; i++) {
			if (availables[i]) {
				put = true;
				break;
			}
		}

		// check put
		if (!put) {
			return false;
		}

		// put piece
		_board[y][x] = piece;

		// get target piece
		Piece target = (piece == Piece.BLACK) ? Piece.WHITE : Piece.BLACK;

		// reverse pieces
		for (int i = 0; i < 8; i++) {
			if (availables[i]) {
				int dx = _DIRECTIONS[i][0];
				int dy = _DIRECTIONS[i][1];

				// reverse
				int px = x + dx;
				int py = y + dy;

				while (px >= 0 && py >= 0 && px < SIZE && py < SIZE
						&& _board[py][px] == target) {
					_board[py][px] = piece;
					px += dx;
					py += dy;
				}
			}
		}
		return true;
	}

	public boolean isEnablePosition(Position position, Piece piece) {
		return isEnablePosition(position.getX(), position.getY(), piece);
	}

	public boolean isEnablePosition(int x, int y, Piece piece) {
		boolean[] availables = _getReverseDirections(x, y, piece);

		for (int i = 0; i < 8; i++) {
			if (availables[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Scans all 64 cells with x in the outer loop, so positions come out ordered by x, then by y;
	 * the result is empty when piece has no legal move.
	 */
	public Collection<Position> getEnablePositions(Piece piece) {
		ArrayList<Position> positions = new ArrayList<Position>();

		for (int x = 0; x < SIZE; x++) {
			for (int y = 0; y < SIZE; y++) {
				Position position = new Position(x, y);

				if (isEnablePosition(position, piece)) {
					positions.add(position);
				}
			}
		}
		return positions;
	}

	/**
	 * Same scan as getEnablePositions, but it stops at the first legal cell.
	 */
	public boolean hasEnablePositions(Piece piece) {
		for (int x = 0; x < SIZE; x++) {
			for (int y = 0; y < SIZE; y++) {
				Position position = new Position(x, y);

				if (isEnablePosition(position, piece)) {
					return true;
				}
			}
		}
		return false;
	}

	public int countPiece(Piece piece) {
		int count = 0;

		for (int x = 0; x < SIZE; x++) {
			for (int y = 0; y < SIZE; y++) {
				if (_board[x][y] == piece) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Puts a comma before every ordinal, then drops the first character; the result is the format
	 * the string constructor parses.
	 */
	public String getBoardString() {
		StringBuilder builder = new StringBuilder();

		for (int x = 0; x < SIZE; x++) {
			for (int y = 0; y < SIZE; y++) {
				builder.append(",").append(_board[x][y].ordinal());
			}
		}
		return builder.toString().substring(1);
	}

	/**
	 * Prints one line per y, with ● for BLACK, ○ for WHITE and ・ for anything else; trim removes
	 * the final line break.
	 */
	public String toString() {
		StringWriter writer = new StringWriter();
		PrintWriter out = new PrintWriter(writer);

		for (int y = 0; y < SIZE; y++) {
			// print field
			for (int x = 0; x < SIZE; x++) {
				if (_board[y][x] == Piece.BLACK) {
					out.print("●");
				} else if (_board[y][x] == Piece.WHITE) {
					out.print("○");
				} else {
					out.print("・");
				}
			}
			out.println();
		}
		out.close();
		return writer.toString().trim();
	}

	static {
		// initialize
		_DIRECTIONS[0][0] = -1;
		// The entries run through dx = -1, 0, 1 and, for each dx, through dy = -1, 0, 1, skipping
		// (0,0).
		_DIRECTIONS[0][1] = -1;
		_DIRECTIONS[1][0] = -1;
		_DIRECTIONS[1][1] = 0;
		_DIRECTIONS[2][0] = -1;
		_DIRECTIONS[2][1] = 1;
		_DIRECTIONS[3][0] = 0;
		_DIRECTIONS[3][1] = -1;
		_DIRECTIONS[4][0] = 0;
		_DIRECTIONS[4][1] = 1;
		_DIRECTIONS[5][0] = 1;
		_DIRECTIONS[5][1] = -1;
		_DIRECTIONS[6][0] = 1;
		_DIRECTIONS[6][1] = 0;
		_DIRECTIONS[7][0] = 1;
		_DIRECTIONS[7][1] = 1;
	}
}
