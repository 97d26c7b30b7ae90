package jp.ixvidor.util.logger.formatter;

import jp.ixvidor.util.logger.LogFormatter;
import jp.ixvidor.util.logger.LogInfo;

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

        // Each known level name carries its own trailing space, so an unknown level adds nothing
        // and only the message is output.
        switch (log.getLevel()) {
            case 1: {
                sb.append("DEBUG ");
                break;
            }
            case 2: {
                sb.append("INFO ");
                break;
            }
            case 4: {
                sb.append("WARN ");
                break;
            }
            case 8: {
                sb.append("ERROR ");
                break;
            }
            case 16: {
                sb.append("FATAL ");
                break;
            }
            default: {
                break;
            }
        }

        // A null message is appended as the text "null".
        sb.append(log.getMessage());

        return sb.toString();
    }
}
