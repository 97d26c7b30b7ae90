package jp.ixvidor.util.argument;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;

import jp.ixvidor.util.argument.xml.XMLArgument;
import jp.ixvidor.util.argument.xml.XMLFlag;
import jp.ixvidor.util.argument.xml.XMLOption;
import jp.ixvidor.util.argument.xml.XMLParameter;
import jp.ixvidor.util.xml.DocumentReader;
import jp.ixvidor.util.xml.XMLException;

/**
 * コマンドラインの引数を設定するクラス。
 *
 */
public class Configurator {
	/**
	 * XMLの構造を表すクラスを保持したパッケージ名。
	 */
	public static final String XML_PACKAGE_NAME = Configurator.class.getPackage().getName() + ".xml";

	/**
	 * パラメータのリスト。
	 */
	private ArrayList<Parameter> _parameters = new ArrayList<Parameter>();

	/**
	 * フラグのリスト。
	 */
	private ArrayList<Flag> _flags = new ArrayList<Flag>();

	/**
	 * オプションのリスト。
	 */
	private ArrayList<Option> _options = new ArrayList<Option>();

	/**
	 * コンストラクタ
	 */
	public Configurator() {
	}

	/**
	 * コンストラクタ
	 *
	 * @param input コマンドライン引数を定義したXML設定ファイル。
	 * @throws ArgumentException
	 * @throws XMLException
	 */
	public Configurator(InputStream input) throws ArgumentException, XMLException {
		// Definitions are registered through the add methods, so the duplicate checks apply to the
		// file as well.
		_init(input);
	}

	/**
	 * コンストラクタ
	 *
	 * @param file コマンドライン引数を定義したXML設定ファイル。
	 * @throws ArgumentException
	 * @throws XMLException
	 */
	public Configurator(File file) throws ArgumentException, XMLException, IOException {
		// This constructor opened the stream, so it closes it once _init has read it or failed.
		FileInputStream in = new FileInputStream(file);
		try {
			_init(in);
		} finally {
			in.close();
		}
	}

	/*
	 * XML設定ファイルを初期化する。
	 */
	private void _init(InputStream input) throws ArgumentException, XMLException {
		// XML elements are bound to classes in XML_PACKAGE_NAME, here
		// "jp.ixvidor.util.argument.xml".
		DocumentReader reader = new DocumentReader(XML_PACKAGE_NAME);
		XMLArgument arg = reader.read(input, XMLArgument.class);

		// パラメータの追加
		for (XMLParameter param : arg.getParameters()) {
			// The order in the file becomes the positional order in which Parser fills parameters.
			this.addParameter(param.getParameterName(), param.getParameterText());
		}

		// フラグの追加
		for (XMLFlag flag : arg.getFlags()) {
			this.addFlag(flag.getFlagName(), flag.getFlagSymbol(), flag.getFlagText());
		}

		// オプションの追加
		for (XMLOption option : arg.getOptions()) {
			this.addOption(option.getOptionName(), option.getOptionSymbol(), option.getOptionText());
		}
	}

	/**
	 * パラメータを登録する。
	 *
	 * @param name パラメータ名。
	 * @param text 説明文。
	 * @throws ArgumentException
	 */
	public void addParameter(String name, String text) throws ArgumentException {
		// Parameter names are checked only against other parameters, since parameters are matched
		// by position, not by name or symbol.
		for (Parameter param : _parameters) {
			if (param.getName().equals(name)) {
				throw new ArgumentException(name + " : this parameter's name is already added");
			}
		}

		_parameters.add(new Parameter(name, text));
	}

	/**
	 * パラメータを登録する。
	 *
	 * <p>
	 * 説明文はデフォルトのものが設定される。
	 * </p>
	 *
	 * @param name パラメータ名。
	 * @throws ArgumentException
	 */
	public void addParameter(String name) throws ArgumentException {
		this.addParameter(name, "parameter");
	}

	/**
	 * 登録されたパラメータのリストを取得する。
	 *
	 * @return パラメータのリスト。
	 */
	public Collection<Parameter> getParameters() {
		// A copy, so changing it neither adds nor removes definitions.
		return new ArrayList<Parameter>(_parameters);
	}

	/**
	 * フラグを登録する。
	 *
	 * @param name フラグ名。
	 * @param symbol フラグのシンボル。
	 * @param text 説明文。
	 * @throws ArgumentException
	 */
	public void addFlag(String name, char symbol, String text) throws ArgumentException {
		// Flags and options share one set of names and symbols, so each "--name" or "-x" token in
		// Parser resolves to one definition.
		for (Flag flag : _flags) {
			if (flag.getName().equals(name)) {
				throw new ArgumentException(name + " : this flag's name is already added");
			}
			// Symbols compare as chars, so 'v' and 'V' are different symbols.
			if (flag.getSymbol() == symbol) {
				throw new ArgumentException(name + " : this flag's symbol is already added");
			}
		}

		for (Option option : _options) {
			if (option.getName().equals(name)) {
				throw new ArgumentException(name + " : this flag's name is already added");
			}
			if (option.getSymbol() == symbol) {
				throw new ArgumentException(name + " : this flag's symbol is already added");
			}
		}

		_flags.add(new Flag(name, symbol, text));
	}

	/**
	 * フラグを登録する。
	 *
	 * <p>
	 * 説明文はデフォルトのものが設定される。
	 * </p>
	 *
	 * @param name フラグ名。
	 * @param symbol フラグのシンボル。
	 * @throws ArgumentException
	 */
	public void addFlag(String name, char symbol) throws ArgumentException {
		this.addFlag(name, symbol, "flag");
	}

	/**
	 * 登録されたフラグのリストを取得する。
	 *
	 * @return フラグのリスト。
	 */
	public Collection<Flag> getFlags() {
		return new ArrayList<Flag>(_flags);
	}

	/**
	 * オプションを登録する。
	 *
	 * @param name オプション名。
	 * @param symbol オプションのシンボル。
	 * @param text 説明文。
	 * @throws ArgumentException
	 */
	public void addOption(String name, char symbol, String text) throws ArgumentException {
		// Same checks as addFlag, with messages naming the option.
		for (Flag flag : _flags) {
			if (flag.getName().equals(name)) {
				throw new ArgumentException(name + " : this option's name is already added");
			}
			if (flag.getSymbol() == symbol) {
				throw new ArgumentException(name + " : this option's symbol is already added");
			}
		}

		for (Option option : _options) {
			if (option.getName().equals(name)) {
				throw new ArgumentException(name + " : this option's name is already added");
			}
			if (option.getSymbol() == symbol) {
				throw new ArgumentException(name + " : this option's symbol is already added");
			}
		}

		_options.add(new Option(name, symbol, text));
	}

	/**
	 * オプションを登録する。
	 *
	 * <p>
	 * 説明文はデフォルトのものが設定される。
	 * </p>
	 *
	 * @param name オプション名。
	 * @param symbol オプションのシンボル。
	 * @throws ArgumentException
	 */
	public void addOption(String name, char symbol) throws ArgumentException {
		this.addOption(name, symbol, "option");
	}

	/**
	 * 登録されたオプションのリストを取得する。
	 *
	 * @return オプションのリスト。
	 */
	public Collection<Option> getOptions() {
		return new ArrayList<Option>(_options);
	}

	/**
	 * 使い方の文章を出力する。
	 *
	 * @param out 出力先のストリーム。
	 */
	public void printUsage(PrintStream out) {
		PrintWriter writer = new PrintWriter(out);
		this.printUsage(writer);
		// The PrintWriter buffers; flushing it instead of closing keeps out open for the caller.
		writer.flush();
	}

	/**
	 * 使い方の文章を出力する。
	 *
	 * @param writer 出力先のライター。
	 */
	public void printUsage(PrintWriter writer) {
		// The usage line then shows "command" as the program name.
		this.printUsage("command", writer);
	}

	/**
	 * 使い方の文章を出力する。
	 *
	 * @param command コマンド名。
	 * @param out 出力先のストリーム。
	 */
	public void printUsage(String command, PrintStream out) {
		PrintWriter writer = new PrintWriter(out);
		this.printUsage(command, writer);
		writer.flush();
	}

	/**
	 * 使い方の文章を出力する。
	 *
	 * @param command コマンド名。
	 * @param writer 出力先のライター。
	 */
	public void printUsage(String command, PrintWriter writer) {
		writer.println("Usage:");
		// Example with parameters "in" and "out": "  command [options] <in> <out>".
		writer.print(String.format("  %s [options]", command));
		for (Parameter param : _parameters) {
			// trim only changes the printed text; stored names keep their spacing.
			writer.print(String.format(" <%s>", param.getName().trim()));
		}
		writer.println();

		writer.println();

		writer.println("Parameters:");
		for (Parameter param : _parameters) {
			writer.println(String.format("  %s:", param.getName().trim()));
			writer.println(String.format("    %s", param.getText().trim()));
		}

		writer.println();

		writer.println("Options:");
		// Flags always print before options, whatever order they were added in.
		for (Flag flag : _flags) {
			writer.println(String.format("  -%c, --%s:", flag.getSymbol(), flag.getName().trim()));
			writer.println(String.format("    %s", flag.getText().trim()));
		}
		for (Option option : _options) {
			// Example for option "out" with symbol 'o': "  -o <value>, --out <value>:".
			writer.println(String.format("  -%c <value>, --%s <value>:", option.getSymbol(), option.getName().trim()));
			writer.println(String.format("    %s", option.getText().trim()));
		}

		writer.println();

		// Flushed but never closed; the writer stays the caller's.
		writer.flush();
	}

	/**
	 * パラメータの定義を表す構造体クラス。
	 *
	 */
	public static class Parameter {
		/**
		 * パラメータ名。
		 */
		private String _name = null;

		/**
		 * 説明文。
		 */
		private String _text = null;

		/**
		 * インスタンスを生成する。
		 *
		 * @param name パラメータ名。
		 * @param text 説明文。
		 */
		public Parameter(String name, String text) {
			// Fields are set only here, so a registered definition never changes.
			_name = name;
			_text = text;
		}

		/**
		 * パラメータ名を取得する。
		 *
		 * @return パラメータ名。
		 */
		public String getName() {
			return _name;
		}

		/**
		 * 説明文を取得する。
		 *
		 * @return 説明文。
		 */
		public String getText() {
			return _text;
		}
	}

	/**
	 * フラグの定義を表す構造体クラス。
	 *
	 */
	public static class Flag {
		/**
		 * フラグ名。
		 */
		private String _name = null;

		/**
		 * シンボル。
		 */
		private char _symbol = 0;

		/**
		 * 説明文。
		 */
		private String _text = null;

		/**
		 * インスタンスを生成する。
		 *
		 * @param name フラグ名。
		 * @param symbol シンボル。
		 * @param text 説明文。
		 */
		public Flag(String name, char symbol, String text) {
			_name = name;
			// This char is what a "-x" token is matched against in Parser.
			_symbol = symbol;
			_text = text;
		}

		/**
		 * フラグ名を取得する。
		 *
		 * @return フラグ名。
		 */
		public String getName() {
			return _name;
		}

		/**
		 * シンボルを取得する。
		 *
		 * @return シンボル。
		 */
		public char getSymbol() {
			return _symbol;
		}

		/**
		 * 説明文を取得する。
		 *
		 * @return 説明文。
		 */
		public String getText() {
			return _text;
		}
	}

	/**
	 * オプションの定義を表す構造体クラス。
	 *
	 */
	public static class Option {
		/**
		 * オプション名。
		 */
		private String _name = null;

		/**
		 * シンボル。
		 */
		private char _symbol = 0;

		/**
		 * 説明文。
		 */
		private String _text = null;

		/**
		 * インスタンスを生成する。
		 *
		 * @param name オプション名。
		 * @param symbol シンボル。
		 * @param text 説明文。
		 */
		public Option(String name, char symbol, String text) {
			_name = name;
			_symbol = symbol;
			_text = text;
		}

		/**
		 * オプション名を取得する。
		 *
		 * @return オプション名。
		 */
		public String getName() {
			return _name;
		}

		/**
		 * シンボルを取得する。
		 *
		 * @return シンボル。
		 */
		public char getSymbol() {
			return _symbol;
		}

		/**
		 * 説明文を取得する。
		 *
		 * @return 説明文。
		 */
		public String getText() {
			return _text;
		}
	}
}
