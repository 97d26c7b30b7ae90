package jp.ixvidor.reversi;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import jp.ixvidor.reversi.processor.ManualProcessor;
import jp.ixvidor.reversi.processor.SimpleProcessor;
import jp.ixvidor.reversi.viewer.ReversiPanel;
import jp.ixvidor.reversi.viewer.ReversiPanelListener;
import jp.ixvidor.util.ClassUtil;

import org.apache.log4j.Logger;

/**
 * Starts a game between two Processors in a window. Each argument is a jar path or a Processor
 * class name: the first plays black, the second white.
 */
public class Reversi {
	private static final Logger _LOGGER = Logger.getLogger(Reversi.class);

	private Board _board = new Board();
	private Piece _winner = Piece.NONE;

	public static void main(String[] args) {
		Default.loadLog4jConfig();
		Default.loadLookAndFeel();

		final Processor black = loadProcessor((args.length > 0) ? args[0] : ManualProcessor.class.getName(),
				Piece.BLACK);
		final Processor white = loadProcessor((args.length > 1) ? args[1] : SimpleProcessor.class.getName(),
				Piece.WHITE);

		if (black == null || white == null) {
			System.exit(1);
		}

		final ReversiPanel panel = createPanel(black, white);

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame(String.format("Reversi : %s - %s", black.getName(), white.getName()));
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.add(panel);
				frame.setSize(420, 440);
				frame.setVisible(true);
			}
		});

		new Reversi().play(black, white, panel);
	}

	/**
	 * Creates the board view. Each click on it goes to both players' selectCell.
	 */
	static ReversiPanel createPanel(final Processor black, final Processor white) {
		ReversiPanel panel = new ReversiPanel();

		panel.addReversiPanelListener(new ReversiPanelListener() {
			public void boardClicked(int x, int y, ReversiPanel source) {
				black.selectCell(x, y);
				white.selectCell(x, y);
			}
		});
		return panel;
	}

	/**
	 * Loads a Processor from a jar when name ends in .jar, or else by class name. Logs and returns
	 * null when it cannot be loaded.
	 */
	static Processor loadProcessor(String name, final Piece piece) {
		Processor processor = null;

		try {
			if (name.endsWith(".jar")) {
				processor = new ProcessorLoader(name, Reversi.class.getClassLoader()).loadProcessor();
			} else {
				processor = ClassUtil.loadClass(name, Processor.class).newInstance();
			}
		} catch (Exception ex) {
			_LOGGER.error(ex.getMessage(), ex);
		}

		if (processor == null) {
			_LOGGER.error(String.format("processor is not loaded: %s", name));
			return null;
		}

		final String processorName = processor.getName();

		processor.addProcessorListener(new ProcessorListener() {
			public void log(String message) {
				_LOGGER.info(String.format("%s (%s) : %s", processorName, piece, message));
			}
		});
		return processor;
	}

	/**
	 * Plays one game on the calling thread, black first, until neither side can move or a side
	 * answers too late or where it cannot put.
	 */
	public Reason play(Processor black, Processor white, ReversiPanel panel) {
		Processor[] processors = new Processor[] { black, white };
		Piece[] pieces = new Piece[] { Piece.BLACK, Piece.WHITE };
		Reason reason = Reason.FINISHED;

		panel.setBoard(_board);
		black.start();
		white.start();

		for (int turn = 0; _board.hasEnablePositions(Piece.BLACK) || _board.hasEnablePositions(Piece.WHITE); turn = 1 - turn) {
			Piece piece = pieces[turn];

			// A side with no enabled cell passes.
			if (!_board.hasEnablePositions(piece)) {
				continue;
			}

			long start = System.currentTimeMillis();
			Position position = processors[turn].nextPosition(new Board(_board.getBoard()), piece, Default.THINKING_TIME);

			if (System.currentTimeMillis() - start > Default.THINKING_TIME) {
				reason = Reason.TIMEOUT;
			} else if (position == null || !_board.putPiece(position, piece)) {
				reason = Reason.GIVEUP;
			}

			if (reason != Reason.FINISHED) {
				_winner = Piece.opposite(piece);
				break;
			}

			panel.setBoard(_board);
			black.update(new Board(_board.getBoard()));
			white.update(new Board(_board.getBoard()));

			try {
				Thread.sleep(Default.MASTER_INTERVAL);
			} catch (InterruptedException ex) {
				_LOGGER.error(ex.getMessage(), ex);
			}
		}

		int blackCount = _board.countPiece(Piece.BLACK);
		int whiteCount = _board.countPiece(Piece.WHITE);

		if (reason == Reason.FINISHED) {
			_winner = (blackCount > whiteCount) ? Piece.BLACK : ((whiteCount > blackCount) ? Piece.WHITE : Piece.NONE);
		}

		black.stop(new Board(_board.getBoard()), Piece.BLACK);
		white.stop(new Board(_board.getBoard()), Piece.WHITE);

		_LOGGER.info(String.format("winner : %s, reason : %s, black : %d, white : %d", _winner, reason, blackCount,
				whiteCount));
		return reason;
	}

	public Board getBoard() {
		return _board;
	}

	public Piece getWinner() {
		return _winner;
	}
}
