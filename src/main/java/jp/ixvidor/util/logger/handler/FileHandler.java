/*
 * Writes formatted entries, and any throwable's stack trace, to a file named by the "file"
 * parameter. The file is opened on the first handle call, not at configuration time. The "append"
 * parameter chooses between appending and overwriting. If opening fails, the entry is dropped and
 * the next handle call tries again.
 */
package jp.ixvidor.util.logger.handler;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import jp.ixvidor.util.logger.LogHandler;
import jp.ixvidor.util.logger.LogInfo;

/**
 * 指定されたファイルにログを書き込むハンドラです。
 *
 */
public class FileHandler extends LogHandler {
    /** ファイル名を指定するパラメータ名です。 */
    public static final String PARAMETER_FILE = "file";

    /** ファイルをアペンドモードで開くか否かを指定するパラメータ名です。 */
    public static final String PARAMETER_APPEND = "append";

    /** ファイルへの出力ライターです。 */
    private PrintWriter _writer = null;

    /**
     * {@inheritDoc}
     */
    @Override
    public void handle(LogInfo log) {
        synchronized (this) {
            if (_writer == null) {
                // The open happens inside the lock, so concurrent first calls open the file only
                // once.
                _openFile();
            }
            // A file that cannot be opened loses the entry; the error was printed by _openFile.
            if (_writer == null) {
                return;
            }
        }

        _writer.println(format(log));

        if (log.getThrowable() != null) {
            log.getThrowable().printStackTrace(_writer);
        }
    }

    /**
     * ハンドラを終了します。
     */
    @Override
    public void close() {
        synchronized (this) {
            if (_writer != null) {
                // The PrintWriter is created without autoflush, so buffered lines reach the file
                // when its buffer fills or here at close.
                _writer.close();
            }
        }
    }

    /**
     * ファイルを開きます。
     */
    private void _openFile() {
        String filePath = getParameter(PARAMETER_FILE);
        String appendValue = getParameter(PARAMETER_APPEND);

        // "TRUE", "On" and "1" all mean append; any other value opens the file for overwriting.
        boolean append = ((appendValue.equalsIgnoreCase("true"))
            || (appendValue.equalsIgnoreCase("on")) || (appendValue.equals("1")));

        try {
            // With append false, FileWriter empties an existing file before the first line is
            // written.
            _writer = new PrintWriter(new FileWriter(filePath, append));
        }
        catch (IOException e) {
            // On failure _writer stays null, which handle checks.
            e.printStackTrace();
        }
    }
}
