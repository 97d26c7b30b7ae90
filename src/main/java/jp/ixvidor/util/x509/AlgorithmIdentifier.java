/*
 * Models an X.509 AlgorithmIdentifier as an object identifier held as an int array, an optional
 * DER parameter and a name. It can be built from an Algorithm constant, from raw ids with an
 * optional name and parameter, or from a decoded DER SEQUENCE. Every constructor goes through
 * _init, which copies the ids, treats a DER NULL parameter as absent, and fills a missing name by
 * matching the ids against the Algorithm table. getDerObject rebuilds the SEQUENCE and writes a
 * DER NULL when no parameter is held, so absent and NULL parameters both encode as NULL.
 */
package jp.ixvidor.util.x509;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import jp.ixvidor.util.der.DerObject;
import jp.ixvidor.util.der.object.NullObject;
import jp.ixvidor.util.der.object.ObjectIdentifierObject;
import jp.ixvidor.util.der.object.SequenceObject;

/**
 * X.509に定義されているAlgorithmIdentifierを処理するためのクラスです。
 * 
 */
public class AlgorithmIdentifier {
	/** RSA暗号アルゴリズム */
	public static final AlgorithmIdentifier RSA = new AlgorithmIdentifier(Algorithm.RSA);

	/** MD2withRSA署名アルゴリズム */
	public static final AlgorithmIdentifier MD2_WITH_RSA = new AlgorithmIdentifier(Algorithm.MD2_WITH_RSA);

	/** MD5withRSA署名アルゴリズム */
	public static final AlgorithmIdentifier MD5_WITH_RSA = new AlgorithmIdentifier(Algorithm.MD5_WITH_RSA);

	/** SHA1withRSA署名アルゴリズム */
	public static final AlgorithmIdentifier SHA1_WITH_RSA = new AlgorithmIdentifier(Algorithm.SHA1_WITH_RSA);

	/** SHA256withRSA署名アルゴリズム */
	public static final AlgorithmIdentifier SHA256_WITH_RSA = new AlgorithmIdentifier(Algorithm.SHA256_WITH_RSA);

	/**
	 * Null when no name was given and the ids match no Algorithm entry.
	 */
	private String _name;

	/**
	 * A private copy; getIds returns a fresh copy each time.
	 */
	private int[] _ids;

	/**
	 * Never a NullObject, because _init stores that as null.
	 */
	private DerObject _parameter;

	/**
	 * 指定されたアルゴリズムIDを使用してAlgorithmIdentifierオブジェクトを生成します。
	 * 
	 * @param ids
	 *            アルゴリズムID
	 */
	public AlgorithmIdentifier(int... ids) {
		// For example, the ids 1,2,840,113549,1,1,5 get the name SHA1withRSA through the table
		// lookup in _init.
		_init(null, ids, null);
	}

	/**
	 * 指定された名前を持つアルゴリズムとそのアルゴリズムIDを使用してAlgorithmIdentifierオブジェクトを生成します。
	 * 
	 * @param name
	 *            アルゴリズム名
	 * @param ids
	 *            アルゴリズムID
	 */
	public AlgorithmIdentifier(String name, int... ids) {
		// A name given here is kept even if it disagrees with the table entry for these ids.
		_init(name, ids, null);
	}

	/**
	 * 指定された名前を持つアルゴリズムとそのアルゴリズムIDとパラメータを使用してAlgorithmIdentifierオブジェクトを生成します。
	 * 
	 * @param name
	 *            アルゴリズム名
	 * @param ids
	 *            アルゴリズムID
	 * @param parameter
	 *            パラメータ
	 */
	public AlgorithmIdentifier(String name, int[] ids, DerObject parameter) {
		_init(name, ids, parameter);
	}

	/**
	 * 指定されたアルゴリズムとそのアルゴリズムIDとパラメータを使用してAlgorithmIdentifierオブジェクトを生成します。
	 * 
	 * @param ids
	 *            アルゴリズムID
	 * @param parameter
	 *            パラメータ
	 */
	public AlgorithmIdentifier(int[] ids, DerObject parameter) {
		_init(null, ids, parameter);
	}

	/**
	 * 指定されたアルゴリズムとそのアルゴリズムIDを使用してAlgorithmIdentifierオブジェクトを生成します。
	 * 
	 * @param algorithm
	 *            アルゴリズム
	 */
	public AlgorithmIdentifier(Algorithm algorithm) {
		_init(algorithm.getName(), algorithm.getIds(), null);
	}

	/**
	 * 指定されたアルゴリズムとそのアルゴリズムID、パラメータを使用してAlgorithmIdentifierオブジェクトを生成します。
	 * 
	 * @param algorithm
	 *            アルゴリズム
	 * @param parameter
	 *            パラメータ
	 */
	public AlgorithmIdentifier(Algorithm algorithm, DerObject parameter) {
		_init(algorithm.getName(), algorithm.getIds(), parameter);
	}

	/**
	 * 指定されたDerオブジェクトに記録されたAlgorithmIdentifierを持つオブジェクトを生成します。
	 * 
	 * <p>
	 * ASN.1では以下のように定義されます。
	 * 
	 * <pre>
	 * {@code
	 * AlgorithmIdentifier  ::=  SEQUENCE  {
	 *   algorithm   OBJECT IDENTIFIER,
	 *   parameters  ANY DEFINED BY algorithm OPTIONAL  }
	 * }
	 * </pre>
	 * 
	 * </p>
	 * 
	 * @param derObject
	 *            AlgorithmIdentifierデータが記録されたDerオブジェクト
	 * @throws X509Exception
	 *             AlgorithmIdentifierデータを認識できない場合
	 */
	public AlgorithmIdentifier(DerObject derObject) throws X509Exception {
		// A SEQUENCE whose first item is an OID is required. The parameters may be left out.
		if (derObject != null && derObject instanceof SequenceObject) {
			// The algorithm OID must be the first item; a second item, if present, becomes the
			// parameter, and any later items are ignored.
			ArrayList<DerObject> items = new ArrayList<DerObject>(((SequenceObject) derObject).getItems());

			if (items.size() < 1) {
				throw new X509Exception("binary data is not algorithm identifier");
			}

			DerObject identifier = items.get(0);

			if (!(identifier instanceof ObjectIdentifierObject)) {
				throw new X509Exception("binary data is not algorithm identifier");
			}

			_init(null, ((ObjectIdentifierObject) identifier).getValue(), (items.size() > 1) ? items.get(1) : null);
		}
		else {
			throw new X509Exception("binary data is not algorithm identifier");
		}
	}

	private void _init(String name, int[] ids, DerObject parameter) {
		_name = name;
		// Copying keeps later changes to the caller's array, or to an enum's shared array, from
		// reaching this object.
		_ids = new int[ids.length];
		System.arraycopy(ids, 0, _ids, 0, ids.length);

		if (parameter == null || parameter instanceof NullObject) {
			_parameter = null;
		}
		else {
			_parameter = parameter;
		}

		// The table is searched only when no name was supplied.
		if (_name == null) {
			for (Algorithm algorithm : Algorithm.values()) {
				int[] ids2 = algorithm.getIds();
				boolean match = true;

				// Arrays of different length can never match; for example, 1,2,840,113549,1,1 has
				// six ids and so gives no name.
				if (_ids.length != ids2.length) {
					continue;
				}

				for (int i = 0; i < _ids.length; i++) {
					if (_ids[i] != ids2[i]) {
						match = false;
						break;
					}
				}

				// The first matching entry supplies the name, and the search stops there.
				if (match) {
					_name = algorithm.getName();
					return;
				}
			}
		}
	}

	/**
	 * このAlgorithmIdentifierが格納されたDerオブジェクトを返します。
	 * 
	 * @return Derオブジェクト
	 */
	public DerObject getDerObject() {
		if (_parameter == null) {
			// An absent parameter is written as an explicit DER NULL.
			return new SequenceObject(new ObjectIdentifierObject(_ids), new NullObject());
		}
		else {
			return new SequenceObject(new ObjectIdentifierObject(_ids), _parameter);
		}
	}

	/**
	 * アルゴリズムの名前を取得します。
	 * 
	 * <p>
	 * 名前が不明な場合はnullを返します。
	 * </p>
	 * 
	 * @return アルゴリズムの名前
	 */
	public String getName() {
		return _name;
	}

	/**
	 * アルゴリズムIDを取得します。
	 * 
	 * @return アルゴリズムID
	 */
	public int[] getIds() {
		int[] temp = new int[_ids.length];
		System.arraycopy(_ids, 0, temp, 0, _ids.length);
		return temp;
	}

	/**
	 * アルゴリズムのパラメータを取得します。
	 * 
	 * @return アルゴリズムのパラメータ
	 */
	public DerObject getParameter() {
		// Returns the held DerObject itself, not a copy.
		return _parameter;
	}

	/**
	 * AlgorithmIdentifierの内容を文字列に変換します。
	 * 
	 * @return AlgorithmIdentifierの文字列
	 */
	@Override
	public String toString() {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);

		try {
			// This label is printed for signature algorithms as well.
			pw.print("Public Key Algorithm: ");

			if (_name != null) {
				pw.print(_name);
			}
			else {
				// An unnamed algorithm is shown by its ids, for example (1,2,3), after the
				// trailing comma is removed.
				StringBuilder sb = new StringBuilder();

				for (int i : _ids) {
					sb.append(i + ",");
				}

				sb.delete(sb.length() - 1, sb.length());
				pw.print("(" + sb.toString() + ")");
			}

			if (_parameter != null) {
				// Each line of the parameter's text is printed on a line of its own after the
				// name.
				BufferedReader br = new BufferedReader(new StringReader(_parameter.toString()));
				String line;

				while ((line = br.readLine()) != null) {
					pw.println();
					pw.print(line);
				}
			}

			pw.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		return sw.toString();
	}

	/**
	 * 有名なアルゴリズムの一覧を提供するためのenumです。
	 * 
	 */
	public enum Algorithm {
		/** RSA暗号アルゴリズム */
		RSA("RSA", 1, 2, 840, 113549, 1, 1, 1),

		/** MD2withRSA署名アルゴリズム */
		MD2_WITH_RSA("MD2withRSA", 1, 2, 840, 113549, 1, 1, 2),

		/** MD5withRSA署名アルゴリズム */
		MD5_WITH_RSA("MD5withRSA", 1, 2, 840, 113549, 1, 1, 4),

		/** SHA1withRSA署名アルゴリズム */
		SHA1_WITH_RSA("SHA1withRSA", 1, 2, 840, 113549, 1, 1, 5),

		/** SHA256withRSA署名アルゴリズム */
		SHA256_WITH_RSA("SHA256withRSA", 1, 2, 840, 113549, 1, 1, 11),;

		private String _name;

		/**
		 * Returned by getIds without copying; AlgorithmIdentifier copies it in _init before
		 * storing it.
		 */
		private int[] _ids;

		private Algorithm(String name, int... ids) {
			_name = name;
			_ids = ids;
		}

		/**
		 * アルゴリズムの名前を取得します。
		 * 
		 * @return アルゴリズムの名前
		 */
		public String getName() {
			return _name;
		}

		/**
		 * アルゴリズムIDを取得します。
		 * 
		 * @return アルゴリズムID
		 */
		public int[] getIds() {
			return _ids;
		}
	}
}
