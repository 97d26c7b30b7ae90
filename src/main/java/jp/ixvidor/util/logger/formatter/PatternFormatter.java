/*
 * Turns each log entry into a line laid out by a percent-style pattern. _initFormat parses the
 * pattern once into an ordered list of Format pieces, each either literal text or a directive
 * letter with an optional minimum width. The constructors, setPattern and setParameter all store a
 * new pattern and then re-parse, so the list follows _pattern. format walks the pieces in order,
 * fetches each directive's value from the LogInfo and left-pads it with spaces through
 * _getFormattedText.
 */
package jp.ixvidor.util.logger.formatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import jp.ixvidor.util.logger.LogFormatter;
import jp.ixvidor.util.logger.LogInfo;
import jp.ixvidor.util.logger.Logger;

/**
 * 指定されたフォーマットパターンに従ってログ情報をフォーマットするフォーマッタです。
 * フォーマットパターンの例は次の通りです。
 * <br>
 * <br>%d - ログの日付(yyyy-MM-dd HH:mm:ss)
 * <br>%p - ログのレベル
 * <br>%C - 出力元のクラス名(スタックトレース)
 * <br>%F - 出力元のファイル名(スタックトレース)
 * <br>%M - 出力元のメソッド名(スタックトレース)
 * <br>%L - 出力元の行(スタックトレース)
 * <br>%m - ログのメッセージ
 * <br>
 * <br>フォーマッタ記号の先にカラム数を指定する事で桁数を調整する事が可能です。
 * <br>
 *
 */
public class PatternFormatter extends LogFormatter {
    /** フォーマットパターンを指定するパラメータ名です。 */
    public static final String PARAMETER_PATTERN = "pattern";

    /** 日付のフォーマットを指す文字列です ("yyyy-MM-dd HH:mm:ss")。 */
    private static final String _DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** フォーマットパターンです。 */
    private String _pattern = null;

    /** フォーマットパターンの文字列解析結果を格納するリストです。 */
    private ArrayList<Format> _formats = new ArrayList<Format>();

    /**
     * 新しくインスタンスを生成します。
     *
     * <br>
     * 生成時、フォーマットパターンは以下に設定されます。
     * <br>
     * <br>%p %m
     * <br>
     *
     */
    public PatternFormatter() {
        // With this default a warning with message "disk low" comes out as "WARN disk low".
        _pattern = "%p %m";

        // Parsing must follow the assignment, because _initFormat reads _pattern.
        _initFormat();
    }

    /**
     * 新しくインスタンスを生成します。
     *
     * @param pattern フォーマットパターン
     */
    public PatternFormatter(String pattern) {
        _pattern = pattern;

        _initFormat();
    }

    /**
     * フォーマットパターンの文字列を解析し、{@link #_formats}に格納します。
     */
    private void _initFormat() {
        // Cleared first so that a re-parse from setPattern or setParameter replaces the old pieces
        // instead of appending to them.
        _formats.clear();

        // formatパターンの解析を行います。
        boolean formatFlag = false;
        // formatFlag is true while reading width digits after a '%'; start marks where the pending
        // literal text or width digits begin.
        int start = 0;

        // Trace for "%5p [%m]": index 0 opens a directive, '5' is skipped, 'p' adds Format('p',
        // 5), " [" is added as text at the next '%', 'm' adds Format('m', 0), and "]" is added
        // after the loop.
        for (int index = 0; index < _pattern.length(); index++) {
            char ch = _pattern.charAt(index);

            if (!formatFlag) {
                if (ch != '%') {
                    continue;
                }

                // formatを指す'%'を発見
                if (index != start) {
                    // Adds the literal text since the last directive; nothing is added when two
                    // directives are adjacent, as in "%p%m".
                    _formats.add(new Format(_pattern.substring(start, index)));
                }

                // Moves start past the '%' so the width digits, if any, begin at start.
                start = index + 1;
                formatFlag = true;
            }
            else {
                // Digits only extend the width; the first non-digit ends the directive and becomes
                // its type, whatever character it is.
                if (Character.isDigit(ch)) {
                    // 続く文字が数字の場合。
                    continue;
                }

                int spacer = 0;

                if (index != start) {
                    // For "%12d" the substring is "12", giving width 12. A digit run beyond the
                    // int range makes parseInt throw NumberFormatException out of the constructor
                    // or setter.
                    spacer = Integer.parseInt(_pattern.substring(start, index));
                }

                // 桁数と種別をformatとして格納
                _formats.add(new Format(ch, spacer));

                // Literal text resumes right after the directive letter.
                start = index + 1;
                formatFlag = false;
            }
        }

        // 末尾に残った通常のテキストを追加
        if ((!formatFlag) && (start != _pattern.length())) {
            // When the pattern ends inside a directive, as in "abc%" or "abc%3", formatFlag is
            // still true and that tail yields no piece, so it is not output.
            _formats.add(new Format(_pattern.substring(start)));
        }
    }

    /**
     * ログの内容をフォーマットした文字列を生成します。
     *
     * <br>
     * @param log ログ情報
     */
    @Override
    public String format(LogInfo log) {
        // Pieces are emitted in pattern order, so the output follows the pattern left to right.
        StringBuilder sb = new StringBuilder();

        // コマンド毎の処理
        for (Format format : _formats) {
            // Literal pieces reach the '\0' case because Format(String) leaves _type at 0.
            switch (format.getType()) {
                case 'd': {
                    // %d ログの日付
                    sb.append(_getLogDate(log, format.getSpace()));
                    break;
                }
                case 'p': {
                    // %p ログの出力レベル
                    sb.append(_getLogLevel(log, format.getSpace()));
                    break;
                }
                case 'C': {
                    // %C ログ出力時に使用したスタックトレースに含まれるクラス名
                    sb.append(_getLogClass(log, format.getSpace()));
                    break;
                }
                case 'F': {
                    // %F ログ出力時に使用したスタックトレースに含まれるファイル名
                    sb.append(_getLogFile(log, format.getSpace()));
                    break;
                }
                case 'M': {
                    // %M ログ出力時に使用したスタックトレースに含まれるメソッド名
                    sb.append(_getLogMethod(log, format.getSpace()));
                    break;
                }
                case 'L': {
                    // %L ログ出力時に使用したスタックトレースに含まれる、
                    // ログ出力を実行したファイルの行番号
                    sb.append(_getLogLine(log, format.getSpace()));
                    break;
                }
                case 'm': {
                    // %m ログのメッセージ
                    sb.append(_getLogMessage(log, format.getSpace()));
                    break;
                }
                // "%%" emits one '%', and a width applies to it too: "%3%" gives "  %".
                case '%': {
                    // %% %文字(%)
                    sb.append(_getFormattedText("%", format.getSpace()));
                    break;
                }
                case '\0': {
                    // 通常のテキスト
                    sb.append(format.getText());
                    break;
                }
                // A directive such as "%x" produces no output, and its width is dropped with it.
                default: {
                    // 未知の種別は出力しない
                    break;
                }
            }
        }

        return sb.toString();
    }

    /**
     * ログのメッセージ文字列を生成します。
     *
     * <br>
     * @param log ログ情報
     */
    private String _getLogMessage(LogInfo log, int space) {
        // A width pads short messages only; "%8m" with "ok" gives six spaces then "ok".
        return _getFormattedText(log.getMessage(), space);
    }

    /**
     * ログの出力レベル文字列を生成します。
     *
     * <br>
     * @param log ログ情報
     */
    private String _getLogLevel(LogInfo log, int space) {
        String str = null;

        // Unknown levels map to "", which is still padded, so "%5p" yields five spaces and the
        // columns stay aligned.
        switch (log.getLevel()) {
            case Logger.LEVEL_DEBUG: {
                str = "DEBUG";
                break;
            }
            case Logger.LEVEL_INFO: {
                str = "INFO";
                break;
            }
            case Logger.LEVEL_WARN: {
                str = "WARN";
                break;
            }
            case Logger.LEVEL_ERROR: {
                str = "ERROR";
                break;
            }
            case Logger.LEVEL_FATAL: {
                str = "FATAL";
                break;
            }
            default: {
                str = "";
                break;
            }
        }

        return _getFormattedText(str, space);
    }

    /**
     * ログの出力日付文字列を生成します。
     *
     * <br>
     * @param log ログ情報
     */
    private String _getLogDate(LogInfo log, int space) {
        // A new SimpleDateFormat per call means no instance of that class, which is not
        // thread-safe, is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat(_DATE_FORMAT);

        return _getFormattedText(format.format(log.getDate()), space);
    }

    /**
     * ログの出力を行ったファイル名を生成します。
     *
     * <br>
     * @param log ログ情報
     */
    private String _getLogFile(LogInfo log, int space) {
        // The file, class, method and line directives all read from the same object returned by
        // log.getStackTrace().
        return _getFormattedText(log.getStackTrace().getFileName(), space);
    }

    /**
     * ログの出力を行ったクラス名を生成します。
     *
     * <br>
     * @param log ログ情報
     */
    private String _getLogClass(LogInfo log, int space) {
        return _getFormattedText(log.getStackTrace().getClassName(), space);
    }

    /**
     * ログの出力を行ったメソッド名を生成します。
     *
     * <br>
     * @param log ログ情報
     */
    private String _getLogMethod(LogInfo log, int space) {
        return _getFormattedText(log.getStackTrace().getMethodName(), space);
    }

    /**
     * ログの出力を行った行番号を生成します。
     *
     * <br>
     * @param log ログ情報
     */
    private String _getLogLine(LogInfo log, int space) {
        // The line number is turned into text so it pads like the others: "%4L" with 42 gives "
        // 42".
        return _getFormattedText(Integer.toString(log.getStackTrace().getLineNumber()), space);

    }

    /**
     * フォーマットを行います。
     *
     * <br>
     * @param src フォーマット対象文字列
     * @param space フォーマットスペース
     */
    private String _getFormattedText(String src, int space) {
        StringBuilder sb = new StringBuilder();

        // Spaces are added on the left until the length reaches space; longer text is never cut,
        // and a width of 0 adds nothing. "WARN" with width 6 gives "  WARN".
        while (space > src.length()) {
            sb.append(' ');
            space--;
        }

        sb.append(src);

        return sb.toString();
    }

    /**
     * フォーマットパターンの文字列を返します。
     *
     * <br>
     * @return フォーマットパターンの文字列
     */
    public String getPattern() {
        return _pattern;
    }

    /**
     * フォーマットパターンの文字列を設定します。
     *
     * <br>
     * @param pattern フォーマットパターンの文字列
     */
    public void setPattern(String pattern) {
        // Re-parsing right away keeps later format calls in step with the new pattern.
        _pattern = pattern;

        _initFormat();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setParameter(String key, String value) {
        // Every parameter goes to the base class; only the "pattern" key also replaces _pattern
        // and re-parses.
        super.setParameter(key, value);

        if (key.equals(PARAMETER_PATTERN)) {
            _pattern = value;

            _initFormat();
        }
    }

    /**
     * フォーマットを解析した結果を表すクラスです。
     *
     */
    private static class Format {
        /** フォーマットの種別です。通常のテキストの場合は0です。 */
        private char _type = 0;

        /** フォーマットの桁指定です。 */
        private int _space = 0;

        /** 通常フォーマットのテキストです。 */
        private String _text = null;

        /**
         * 新しくインスタンスを生成します。
         * <br>
         * @param type フォーマットの種類
         * @param space フォーマットの桁数
         */
        public Format(char type, int space) {
            _type = type;
            _space = space;
        }

        /**
         * 新しくインスタンスを生成します。
         * <br>
         * @param text 通常フォーマットのテキスト
         */
        public Format(String text) {
            // A text piece keeps _type and _space at 0, which format relies on to send it to the
            // literal case.
            _text = text;
        }

        /**
         * フォーマット種別を取得します。
         * 通常フォーマットの場合は0を返します。
         *
         * <br>
         * @return フォーマットの種別
         */
        public char getType() {
            return _type;
        }

        /**
         * フォーマットの桁数を取得します。
         *
         * <br>
         * @return フォーマットの桁数
         */
        public int getSpace() {
            return _space;
        }

        /**
         * 通常フォーマットのテキストを取得します。
         *
         * <br>
         * @return 通常フォーマットのテキスト
         */
        public String getText() {
            return _text;
        }

        /**
         * フォーマットクラスの情報をフォーマットした文字列を生成します。
         *
         * <ul>
         *   <li>通常のフォーマット：Format({[テキスト]})</li>
         *   <li>その他：Format(%([桁数])[種別])</li>
         * </ul>
         *
         * @return フォーマットクラスの文字列
         */
        @Override
        public String toString() {
            if (_type != 0) {
                // Yields, for example, "Format(%5p)" for a level directive of width 5; "%%" in the
                // format string is a literal percent sign.
                return String.format("Format(%%%d%c)", _space, _type);
            }
            else {
                return String.format("Format({%s})", _text);
            }
        }
    }
}
