/*
 * Formats a log entry as its level name, one space and the message, for example "ERROR failed to
 * load". There is no pattern, padding, date or caller location.
 */
package jp.ixvidor.util.logger.formatter;

import jp.ixvidor.util.logger.LogFormatter;
import jp.ixvidor.util.logger.LogInfo;
import jp.ixvidor.util.logger.Logger;

/**
 * 単純なフォーマッタです。ログ出力レベルとメッセージのみを出力します。
 *
 */
public class SimpleFormatter extends LogFormatter {
    /**
     * {@inheritDoc}
     */
    @Override
    public String format(LogInfo log) {
        StringBuilder sb = new StringBuilder();

        switch (log.getLevel()) {
            case Logger.LEVEL_DEBUG: {
                sb.append("DEBUG ");
                break;
            }
            case Logger.LEVEL_INFO: {
                sb.append("INFO ");
                break;
            }
            case Logger.LEVEL_WARN: {
                sb.append("WARN ");
                break;
            }
            case Logger.LEVEL_ERROR: {
                sb.append("ERROR ");
                break;
            }
            case Logger.LEVEL_FATAL: {
                sb.append("FATAL ");
                break;
            }
            // An unknown level adds no prefix and no space, so only the message is written.
            default: {
                break;
            }
        }

        sb.append(log.getMessage());

        return sb.toString();
    }
}
