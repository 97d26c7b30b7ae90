package jp.ixvidor.util.logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.ixvidor.util.logger.xml.XMLConfig;
import jp.ixvidor.util.xml.DocumentReader;
import jp.ixvidor.util.xml.XMLException;

/**
 * ロガー設定を格納するクラス。
 */
public class LogConfig {
    /**
     * This resolves to this package name plus ".xml", the package holding XMLConfig, and is handed
     * to DocumentReader.
     */
    private final static String _XML_PACKAGE_NAME = LogConfig.class.getPackage().getName() + ".xml";
    private XMLConfig _config = null;

    /**
     * コンストラクタ。
     *
     * @param input 入力ストリーム
     * @throws IOException ストリームの読み込みに失敗した場合
     * @throws XMLException 入力ストリームの内容をロードできなかった場合
     */
    public LogConfig(final InputStream input) throws IOException, XMLException {
        // The stream is left open here; the caller owns it and must close it.
        this._init(input);
    }

    /**
     * コンストラクタ。
     *
     * @param file 設定ファイル
     * @throws IOException ファイルの読み込みに失敗した場合
     * @throws XMLException ファイルをロードできなかった場合
     */
    public LogConfig(final File file) throws IOException, XMLException {
        // The file and path constructors open their own stream and close it after the read, even a
        // failed one.
        final FileInputStream in = new FileInputStream(file);
        try {
            this._init(in);
        } finally {
            in.close();
        }
    }

    /**
     * コンストラクタ。
     *
     * @param path 設定ファイルのパス
     * @throws IOException ファイルの読み込みに失敗した場合
     * @throws XMLException ファイルをロードできなかった場合
     */
    public LogConfig(final String path) throws IOException, XMLException {
        final FileInputStream in = new FileInputStream(path);
        try {
            this._init(in);
        } finally {
            in.close();
        }
    }

    /**
     * 入力ストリームの内容をロードする。
     *
     * @param input 入力ストリーム
     * @throws IOException ストリームの読み込みに失敗した場合
     * @throws XMLException 入力ストリームの内容をロードできなかった場合
     */
    private void _init(final InputStream input) throws IOException, XMLException {
        // The whole document is bound to XMLConfig at once; content that cannot be loaded surfaces
        // as XMLException.
        this._config = new DocumentReader(_XML_PACKAGE_NAME).read(input, XMLConfig.class);
    }

    /**
     * XMLConfigを取得する。
     *
     * @return XMLConfig
     */
    public XMLConfig getConfig() {
        return this._config;
    }
}
