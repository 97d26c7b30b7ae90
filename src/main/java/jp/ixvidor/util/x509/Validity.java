/*
 * Holds a certificate validity period as two millisecond timestamps and converts it to and from
 * the DER SEQUENCE of notBefore and notAfter. Reading accepts UTCTime or GeneralizedTime for each
 * bound and keeps the sequence, so it is written back unchanged. Periods built from numbers or
 * Dates pick the time type for each bound from the UTCTime range constants. Getters hand out fresh
 * Date objects, and toString prints both bounds in GMT.
 */
package jp.ixvidor.util.x509;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.ixvidor.util.der.DerObject;
import jp.ixvidor.util.der.object.GeneratedTimeObject;
import jp.ixvidor.util.der.object.SequenceObject;
import jp.ixvidor.util.der.object.UtcTimeObject;

/**
 * 有効期限を管理するクラスです。<br>
 * 
 * 有効期限の情報は以下のBNFで定義されます。<br>
 * 
 * <pre>
 *     Validity ::= SEQUENCE {
 *         notBefore  Time,
 *         notAfter   Time }
 *     Time ::= CHOICE {
 *         utcTime        UTCTime,
 *         generalTime    GeneralizedTime }
 * </pre>
 */
public class Validity {

    /** 有効期限(開始) */
    private long _notBefore = 0;

    /** 有効期限(終了) */
    private long _notAfter = 0;

    /** 証明書から読み込んだ有効期限を表すシーケンス */
    private DerObject _derObject = null;

    /** UTCTimeで表せる範囲(1950年1月1日から2050年1月1日の前まで) */
    private static final long _UTC_TIME_BEGIN = -631152000000L;
    /**
     * Exclusive upper bound, in the same epoch milliseconds as Date.getTime; the lower bound is
     * inclusive.
     */
    private static final long _UTC_TIME_END = 2524608000000L;

    /**
     * 有効期限を作成します。<br>
     * 
     * @param notBefore 有効期限(開始)
     * @param notAfter 有効期限(終了)
     */
    public Validity(long notBefore, long notAfter) {
        // No ordering check is made, so notBefore may be later than notAfter.
        _notBefore = notBefore;
        _notAfter = notAfter;
    }

    /**
     * 有効期限を作成します。<br>
     * 
     * @param notBefore 有効期限(開始)
     * @param notAfter 有効期限(終了)
     */
    public Validity(Date notBefore, Date notAfter) {
        // Only the millisecond values are kept, so later changes to the Date objects do not affect
        // this period.
        _notBefore = notBefore.getTime();
        _notAfter = notAfter.getTime();
    }

    /**
     * 有効期限を作成します。<br>
     * 
     * @param object 有効期限を表すシーケンス
     * @throws X509Exception
     */
    public Validity(DerObject object) throws X509Exception {
        if (!(object instanceof SequenceObject)) {
            throw new X509Exception("this is not x509 certificate");
        }

        ArrayList<DerObject> list = new ArrayList<DerObject>(((SequenceObject) object).getItems());

        if (list.size() < 2) {
            throw new X509Exception("this is not x509 certificate");
        }

        // Items after the second are ignored.
        DerObject before = list.get(0);
        DerObject after = list.get(1);

        // Each bound may use either time type independently of the other.
        if (before instanceof GeneratedTimeObject) {
            _notBefore = ((GeneratedTimeObject) before).getDate().getTime();
        } else if (before instanceof UtcTimeObject) {
            _notBefore = ((UtcTimeObject) before).getDate().getTime();
        } else {
            throw new X509Exception("this is not x509 certificate");
        }

        if (after instanceof GeneratedTimeObject) {
            _notAfter = ((GeneratedTimeObject) after).getDate().getTime();
        } else if (after instanceof UtcTimeObject) {
            _notAfter = ((UtcTimeObject) after).getDate().getTime();
        } else {
            throw new X509Exception("this is not x509 certificate");
        }

        // Stored so getDerObject returns the exact sequence read, including its original time
        // types.
        _derObject = object;
    }

    /**
     * 有効期限を表すシーケンスを取得します。<br>
     * 
     * @return 有効期限を表すシーケンス
     */
    public DerObject getDerObject() {
        // 読み込んだ有効期限は読み込んだ通りに、それ以外は2049年まではUTCTime、以降はGeneralizedTimeで表します
        if (_derObject != null) {
            return _derObject;
        }

        ArrayList<DerObject> list = new ArrayList<DerObject>();

        for (long time : new long[] { _notBefore, _notAfter }) {
            // Each bound is judged on its own. A period starting inside the range and ending at or
            // after _UTC_TIME_END is written as one UTCTime followed by one GeneralizedTime.
            if ((time >= _UTC_TIME_BEGIN) && (time < _UTC_TIME_END)) {
                list.add(new UtcTimeObject(new Date(time)));
            } else {
                list.add(new GeneratedTimeObject(new Date(time)));
            }
        }

        return new SequenceObject(list);
    }

    /**
     * 「有効期限(開始)」を取得します。
     * 
     * @return 「有効期限(開始)」
     */
    public Date getNotBefore() {
        // A new Date each call, so callers cannot change the stored value.
        return new Date(_notBefore);
    }

    /**
     * 「有効期限(終了)」を取得します。
     * 
     * @return 「有効期限(終了)」
     */
    public Date getNotAfter() {
        return new Date(_notAfter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        StringWriter out = new StringWriter();
        PrintWriter writer = new PrintWriter(out);
        // The US locale and GMT zone keep month names and hours independent of the platform
        // defaults.
        SimpleDateFormat format = new SimpleDateFormat("MMM dd HH:mm:ss yyyy 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));

        writer.println("Validity");
        writer.println("  Not Before: " + format.format(new Date(_notBefore)));
        writer.println("  Not After : " + format.format(new Date(_notAfter)));
        // Closing the PrintWriter flushes it into the StringWriter before the text is read.
        writer.close();

        return out.toString();
    }

}
