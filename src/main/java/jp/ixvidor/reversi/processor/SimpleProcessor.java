/*
 * Picks a move by scoring each legal position with a fixed 8x8 table and choosing at random among
 * those sharing the highest score. It asks the board for the piece's legal positions, logs each
 * score and ignores the timeout.
 */
package jp.ixvidor.reversi.processor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import jp.ixvidor.reversi.Board;
import jp.ixvidor.reversi.Piece;
import jp.ixvidor.reversi.Position;
import jp.ixvidor.reversi.Processor;

public class SimpleProcessor extends Processor {
    /**
     * Score per cell, read as [x][y]; the table is unchanged when transposed, so either index
     * order gives the same score.
     */
    private static final int[][] _VALUES = {
            {9, 4, 8, 8, 8, 8, 4, 9},
            {4, 3, 5, 5, 5, 5, 3, 4},
            {8, 5, 7, 6, 6, 7, 5, 8},
            {8, 5, 6, 0, 0, 6, 5, 8},
            {8, 5, 6, 0, 0, 6, 5, 8},
            {8, 5, 7, 6, 6, 7, 5, 8},
            {4, 3, 5, 5, 5, 5, 3, 4},
            {9, 4, 8, 8, 8, 8, 4, 9}
    };

    /**
     * Seeded from the clock, so ties break differently between runs.
     */
    private Random _random = new Random(System.currentTimeMillis());

    @Override
    public Position nextPosition(Board board, Piece piece, long timeout) {
        Collection<Position> positions = board.getEnablePositions(piece);
        List<Position> maxPositions = new ArrayList<Position>();
        // Starting at 0 means a position scoring 0 still ties and is collected.
        int maxValue = 0;

        log("posigion : value");

        for (Position p : positions) {
            int value = _VALUES[p.getX()][p.getY()];
            log(String.format("(%d, %d) : %d", p.getX(), p.getY(), value));

            // A higher score clears the candidates, and the check below then adds this position,
            // so ties accumulate. Example: scores 5, 8, 8 leave two candidates at 8.
            if (value > maxValue) {
                maxPositions.clear();
                maxValue = value;
            }

            if (value == maxValue) {
                maxPositions.add(p);
            }
        }

        // Picks one tied position uniformly; an empty list would make nextInt throw, so at least
        // one legal position is required.
        Position p = maxPositions.get(_random.nextInt(maxPositions.size()));
        log(String.format("--> (%d, %d)", p.getX(), p.getY()));
        return p;
    }

    @Override
    public String getName() {
        return "テスト用AI";
    }
}
