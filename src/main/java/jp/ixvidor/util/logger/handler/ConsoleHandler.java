/*
 * Prints each formatted entry as one line on standard output, then any attached throwable's stack
 * trace; close only flushes System.out and leaves it open.
 */
package jp.ixvidor.util.logger.handler;

import jp.ixvidor.util.logger.LogHandler;
import jp.ixvidor.util.logger.LogInfo;

/**
 * 標準出力にログを出力するハンドラです。
 *
 */
public class ConsoleHandler extends LogHandler {
    /**
     * {@inheritDoc}
     */
    @Override
    public void close() {
        // Only flushes, because System.out is shared by the whole program.
        System.out.flush();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handle(LogInfo log) {
        System.out.println(format(log));

        if (log.getThrowable() != null) {
            log.getThrowable().printStackTrace(System.out);
        }
    }
}
