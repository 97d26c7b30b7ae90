/*
 * Turns command-line input into an Argument, using the parameters, flags and options defined in a
 * Configurator. A single string is first split into tokens with quote and backslash handling, then
 * unescaped and passed to the array form. The array form builds name and symbol lookups from the
 * configuration, reads each element as a long or short flag or option or as a positional
 * parameter, and fills a ParsedArgument. That object answers later queries and rejects names the
 * configuration never defined.
 */
package jp.ixvidor.util.argument;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import jp.ixvidor.util.xml.XMLException;

/**
 * コマンドラインの引数をパースするクラス。
 *
 */
public class Parser {
	private Configurator _config = null;

	/**
	 * インスタンスを生成する。
	 *
	 * @param config 設定。
	 */
	public Parser(Configurator config) {
		_config = config;
	}

	/**
	 * インスタンスを生成する。
	 *
	 * @param config 設定ファイル。
	 * @throws ArgumentException
	 * @throws XMLException
	 */
	public Parser(InputStream config) throws ArgumentException, XMLException {
		_config = new Configurator(config);
	}

	/**
	 * コンソールに入力する引数文字列の解析をする。
	 *
	 * @param str 引数文字列。
	 * @return 解析済みの引数。
	 */
	public Argument parse(String str) throws ArgumentException {
		// Tokens in input order, still escaped until the second pass below.
		ArrayList<String> buffer = new ArrayList<String>();

		// 刻み[0]
		while (true) {
			// 空白スキップ[0]
			while ((str.length() > 0) && str.charAt(0) == ' ') {
				str = str.substring(1);
			}

			// 完了判定[0]
			if (str.length() < 1) {
				break;
			}

			// 刻み[1]
			boolean escape = false;
			boolean separated = false;
			// Scans one token. An escaped character is skipped, so it can neither close a quote
			// nor split. A token starting with a quote ends only at the next unescaped matching
			// quote and may hold spaces; any other token ends at the first unescaped space.
			// Example: -o 'a b' x\ y yields -o, a b and x\ y.
			for (int i = 0; i < str.length(); i++) {
				// エスケープ判定[0]
				if (escape) {
					escape = false;
				} else

				// エスケープ判定[1]
				if (str.charAt(i) == '\\') {
					escape = true;
				} else

				// 引用符判定[0]
				if (str.charAt(0) == '\'') {
					if (i > 0 && str.charAt(i) == '\'') {
						buffer.add(str.substring(1, i));
						// Text right after the closing quote starts a new token, so 'a b'c gives a
						// b and c.
						str = str.substring(i + 1);
						separated = true;
						break;
					}
				} else

				// 引用符判定[1]
				if (str.charAt(0) == '\"') {
					if (i > 0 && str.charAt(i) == '\"') {
						buffer.add(str.substring(1, i));
						str = str.substring(i + 1);
						separated = true;
						break;
					}
				} else

				// 空白判定[0]
				if (str.charAt(i) == ' ') {
					buffer.add(str.substring(0, i));
					// The space stays on str for the skip loop to remove.
					str = str.substring(i);
					separated = true;
					break;
				}
			}

			// 区切りが見つからないまま末尾に達した場合は残りを最後の要素とする
			if (!separated) {
				char first = str.charAt(0);
				// An unclosed quote still loses its opening quote: 'abc gives abc.
				buffer.add((first == '\'' || first == '\"') ? str.substring(1) : str);
				str = "";
			}
		}

		// エスケープの解除
		String[] array = new String[buffer.size()];
		// Drops each backslash and keeps the next character as is, so x\ y becomes x y, \\ becomes
		// one backslash, and a lone trailing backslash vanishes.
		for (int i = 0; i < array.length; i++) {
			StringBuilder sb = new StringBuilder();
			String token = buffer.get(i);
			boolean escaped = false;
			for (int p = 0; p < token.length(); p++) {
				if (escaped) {
					escaped = false;
					sb.append(token.charAt(p));
				} else {
					if (token.charAt(p) == '\\') {
						escaped = true;
					} else {
						sb.append(token.charAt(p));
					}
				}
			}
			array[i] = sb.toString();
		}

		return this.parse(array);
	}

	/**
	 * 指定した引数配列から、設定に基づく解析をする。
	 *
	 * @param args 引数。
	 * @return 解析済みの引数。
	 */
	public Argument parse(String[] args) throws ArgumentException {
		return this.parse(args, 0, args.length);
	}

	/**
	 * 指定した引数配列から、設定に基づく解析をする。
	 *
	 * @param args 引数。
	 * @param pos 解析する開始位置。
	 * @param len 解析する文字列の数。
	 * @return 解析済みの引数。
	 */
	public Argument parse(String[] args, int pos, int len) throws ArgumentException {
		ParsedArgument arg = new ParsedArgument();

		HashMap<String, Configurator.Flag> fbyName = new HashMap<String, Configurator.Flag>();
		HashMap<Character, Configurator.Flag> fbySymbol = new HashMap<Character, Configurator.Flag>();
		HashMap<String, Configurator.Option> obyName = new HashMap<String, Configurator.Option>();
		HashMap<Character, Configurator.Option> obySymbol = new HashMap<Character, Configurator.Option>();
		// Parameter names in configuration order; each positional element takes the next one.
		LinkedList<String> nextParamName = new LinkedList<String>();

		for (Configurator.Flag flag : _config.getFlags()) {
			fbyName.put(flag.getName(), flag);
			fbySymbol.put(flag.getSymbol(), flag);
			// The defined-name sets let ParsedArgument tell a defined but absent name (null or
			// false) from an undefined one (exception).
			arg._flagNames.add(flag.getName());
		}
		for (Configurator.Option option : _config.getOptions()) {
			obyName.put(option.getName(), option);
			obySymbol.put(option.getSymbol(), option);
			arg._optionNames.add(option.getName());
		}
		for (Configurator.Parameter param : _config.getParameters()) {
			nextParamName.add(param.getName());
			arg._parameterNames.add(param.getName());
		}

		for (int i = pos; i < pos + len; i++) {
			String str = args[i];

			// オプションの判定[0]
			if (str.length() > 2 && str.charAt(0) == '-' && str.charAt(1) == '-') {
				str = str.substring(2);

				if (fbyName.containsKey(str)) {
					// フラグの設定[0]
					arg._flags.add(str);
				} else if (obyName.containsKey(str)) {
					// オプションの設定[0]

					if (i + 1 >= pos + len || args[i + 1].startsWith("-")) {
						// The value must be the next element and must not start with '-', so "-5"
						// is refused; an empty element is the value "".
						throw new ArgumentException(String.format("--%s : option's parameter is not defined", str));
					}

					// A repeated option overwrites the earlier entry, so the last value wins.
					arg._options.put(str, args[i + 1]);
					// Skips the element just consumed as the value.
					i++;
				} else {
					// 対象なし[0]
					throw new ArgumentException(String.format("--%s : unknown option", str));
				}
			} else

			// オプションの判定[1]
			if (str.length() > 1 && str.charAt(0) == '-') {
				str = str.substring(1);

				// Two or more characters are bundled flags, as -abc for flags a, b and c; every
				// character must be a flag symbol, so an option symbol inside a bundle raises
				// unknown option.
				if (str.length() > 1) {
					// フラグの設定[1]
					for (int k = 0; k < str.length(); k++) {
						Configurator.Flag flag = fbySymbol.get(str.charAt(k));
						if (flag == null) {
							throw new ArgumentException(String.format("-%c : unknown option", str.charAt(k)));
						}
						arg._flags.add(flag.getName());
					}
				} else if (fbySymbol.containsKey(str.charAt(0))) {
					// フラグの設定[2]
					arg._flags.add(fbySymbol.get(str.charAt(0)).getName());
				} else if (obySymbol.containsKey(str.charAt(0))) {
					// オプションの設定[1]

					if (i + 1 >= pos + len || args[i + 1].startsWith("-")) {
						throw new ArgumentException(String.format("-%c : option's parameter is not set", str.charAt(0)));
					}

					// Stored under the long name, so -o v and the long form reach the same entry.
					arg._options.put(obySymbol.get(str.charAt(0)).getName(), args[i + 1]);
					i++;
				} else {
					throw new ArgumentException(String.format("-%s : unknown option", str));
				}
			} else

			// パラメータの判定
			{
				// パラメータの設定
				if (nextParamName.isEmpty()) {
					throw new ArgumentException(String.format("%s : parameters are too many", str));
				}

				// Values bind by position in configuration order; parameters left without a value
				// stay absent and read back as null. A lone - also lands here as a value.
				arg._parameters.put(nextParamName.removeFirst(), str);
			}
		}

		return arg;
	}

	/**
	 * 解析済の引数を表すクラス。
	 *
	 */
	private static class ParsedArgument implements Argument {
		/*
		 * パラメータ名
		 */
		private HashSet<String> _parameterNames = new HashSet<String>();

		/*
		 * フラグ名
		 */
		private HashSet<String> _flagNames = new HashSet<String>();

		/*
		 * オプション名
		 */
		private HashSet<String> _optionNames = new HashSet<String>();

		/*
		 * パラメータ値
		 */
		private LinkedHashMap<String, String> _parameters = new LinkedHashMap<String, String>();

		/*
		 * フラグ値
		 */
		private HashSet<String> _flags = new HashSet<String>();

		/*
		 * オプション値
		 */
		private LinkedHashMap<String, String> _options = new LinkedHashMap<String, String>();

		@Override
		public String getParameter(String name) throws ArgumentException {
			if (!_parameterNames.contains(name)) {
				throw new ArgumentException(String.format("%s : unknown parameter name", name));
			}

			return _parameters.get(name);
		}

		@Override
		public String getParameter(String name, String def) throws ArgumentException {
			String ret = this.getParameter(name);
			// The default replaces only an absent value; an empty string is returned as is.
			return (ret != null ? ret : def);
		}

		@Override
		public int getParameterInt(String name, int def) throws ArgumentException {
			String ret = this.getParameter(name);
			if (ret != null) {
				try {
					// A non-numeric or out-of-range value also falls back to def, so 3000000000
					// gives def.
					return Integer.parseInt(ret);
				} catch (NumberFormatException e) {
					return def;
				}
			} else {
				return def;
			}
		}

		@Override
		public boolean isFlag(String name) throws ArgumentException {
			if (!_flagNames.contains(name)) {
				throw new ArgumentException(String.format("%s : unknown option name", name));
			}

			return _flags.contains(name);
		}

		@Override
		public String getOption(String name) throws ArgumentException {
			if (!_optionNames.contains(name)) {
				throw new ArgumentException(String.format("%s : unknown option name", name));
			}

			return _options.get(name);
		}

		@Override
		public String getOption(String name, String def) throws ArgumentException {
			String ret = this.getOption(name);
			return (ret != null ? ret : def);
		}

		@Override
		public int getOptionInt(String name, int def) throws ArgumentException {
			String ret = this.getOption(name);
			if (ret != null) {
				try {
					// As with parameters, an unparsable option value yields def rather than an
					// exception.
					return Integer.parseInt(ret);
				} catch (NumberFormatException e) {
					return def;
				}
			} else {
				return def;
			}
		}
	}
}
