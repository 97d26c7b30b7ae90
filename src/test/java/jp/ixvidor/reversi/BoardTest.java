/*
 * Checks Board move rules: one move flipping three lines at once, refusal of moves that flip
 * nothing, and reading cells on and past the board.
 */
package jp.ixvidor.reversi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BoardTest {
	@Test
	public void oneMoveFlipsInSeveralDirections() {
		Piece[][] pieces = new Board().getBoard();

		for (int x = 0; x < Board.SIZE; x++) {
			for (int y = 0; y < Board.SIZE; y++) {
				pieces[x][y] = Piece.NONE;
			}
		}
		// Seen from (0, 0), each white piece has a black piece just beyond it: one along each axis
		// and one on the diagonal.
		pieces[0][1] = Piece.WHITE;
		pieces[1][1] = Piece.WHITE;
		pieces[1][0] = Piece.WHITE;
		pieces[0][2] = Piece.BLACK;
		pieces[2][2] = Piece.BLACK;
		pieces[2][0] = Piece.BLACK;
		pieces[0][4] = Piece.WHITE;

		Board board = new Board(pieces);

		assertTrue(board.putPiece(0, 0, Piece.BLACK));
		// Three black pieces already there, the new one at (0, 0) and three flipped white ones
		// make 7.
		assertEquals(7, board.countPiece(Piece.BLACK));
		// The white piece stored at pieces[0][4] lies past a black piece with an empty cell
		// between, so it stays white; the test expects to read it as getPiece(4, 0).
		assertEquals(Piece.WHITE, board.getPiece(4, 0));
	}

	@Test
	public void moveThatFlipsNothingIsRefused() {
		Board board = new Board();
		String before = board.getBoardString();

		assertFalse(board.putPiece(0, 0, Piece.BLACK));
		// (3, 3) is taken on a new board, as the next test shows by flipping it.
		assertFalse(board.putPiece(3, 3, Piece.BLACK));
		assertEquals(before, board.getBoardString());
	}

	@Test
	public void getPieceGivesThePiecePut() {
		Board board = new Board();

		assertTrue(board.putPiece(3, 2, Piece.BLACK));
		assertEquals(Piece.BLACK, board.getPiece(3, 2));
		assertEquals(Piece.BLACK, board.getPiece(3, 3));
		assertEquals(Piece.NONE, board.getPiece(2, 3));
		// An index of 8 on either axis reads as NONE instead of failing.
		assertEquals(Piece.NONE, board.getPiece(0, 8));
		assertEquals(Piece.NONE, board.getPiece(8, 0));
	}
}
