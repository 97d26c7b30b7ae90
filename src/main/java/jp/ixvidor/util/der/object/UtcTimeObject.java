package jp.ixvidor.util.der.object;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import jp.ixvidor.util.der.DerObject;

/**
 * DER形式のUtcTime(23)(日時)データ。
 */
public class UtcTimeObject extends DerObject {
    /** 年。 */
    private int _year = 2000;

    /** 月。 */
    private int _month = 1;

    /** 日。 */
    private int _day = 1;

    /** 時。 */
    private int _hour = 0;

    /** 分。 */
    private int _minute = 0;

    /** 秒(負の値を指定した場合は秒を解釈しません)。 */
    private int _second = -1;

    /** タイムゾーンオフセット(分)。 */
    private int _offset = 0;

    /**
     * UtcTimeObjectを生成します。
     * 
     * @param year 西暦。
     * @param month 月。
     * @param day 日。
     * @param hour 時刻(時間)。
     * @param minute 時刻(分)。
     */
    public UtcTimeObject(int year, int month, int day,
            int hour, int minute) {
        // Seconds of -1 mean no seconds are encoded. Offset 0 means UTC and is encoded as "Z".
        this(year, month, day, hour, minute, -1, 0);
    }

    /**
     * UtcTimeObjectを生成します。
     * 
     * @param year 西暦。
     * @param month 月。
     * @param day 日。
     * @param hour 時刻(時間)。
     * @param minute 時刻(分)。
     * @param zone 時刻のタイムゾーン。
     */
    public UtcTimeObject(int year, int month, int day,
            int hour, int minute, TimeZone zone) {
        // Uses the zone's raw offset in whole minutes, so daylight saving is not included. A zone
        // at UTC+9 gives 540.
        this(year, month, day, hour, minute, -1, zone.getRawOffset() / (60 * 1000));
    }

    /**
     * UtcTimeObjectを生成します。
     * 
     * @param year 西暦。
     * @param month 月。
     * @param day 日。
     * @param hour 時刻(時間)。
     * @param minute 時刻(分)。
     * @param second 時刻(秒)(負の値を指定した場合は秒を解釈しません)。
     */
    public UtcTimeObject(int year, int month, int day,
            int hour, int minute, int second) {
        this(year, month, day, hour, minute, second, 0);
    }

    /**
     * UtcTimeObjectを生成します。
     * 
     * @param year 西暦。
     * @param month 月。
     * @param day 日。
     * @param hour 時刻(時間)。
     * @param minute 時刻(分)。
     * @param second 時刻(秒)(負の値を指定した場合は秒を解釈しません)。
     * @param zone 時刻のタイムゾーン。
     */
    public UtcTimeObject(int year, int month, int day,
            int hour, int minute, int second, TimeZone zone) {
        this(year, month, day, hour, minute, second, zone.getRawOffset() / (60 * 1000));
    }

    /**
     * UtcTimeObjectを生成します。
     * 
     * @param year 西暦。
     * @param month 月。
     * @param day 日。
     * @param hour 時刻(時間)。
     * @param minute 時刻(分)。
     * @param second 時刻(秒)(負の値を指定した場合は秒を解釈しません)。
     * @param offset オフセット(分)(GMTの基準時刻からのオフセットを指定)。
     */
    public UtcTimeObject(int year, int month, int day,
            int hour, int minute, int second, int offset) {
        // Values are stored without range checks. encode expects every field, after year % 100, to
        // fit in two digits.
        super(0, false, 23);
        
        _year = year;
        _month = month;
        _day = day;
        _hour = hour;
        _minute = minute;
        _second = second;
        _offset = offset;
    }

    /**
     * UtcTimeObjectを生成します。
     * 
     * @param calendar CalendarのGregorianCalendarオブジェクト。
     */
    public UtcTimeObject(Calendar calendar) {
        super(0, false, 23);

        _year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so January becomes 1.
        _month = calendar.get(Calendar.MONTH) + 1;
        _day = calendar.get(Calendar.DAY_OF_MONTH);
        _hour = calendar.get(Calendar.HOUR_OF_DAY);
        _minute = calendar.get(Calendar.MINUTE);
        // Seconds are always read here, so an object built this way always encodes seconds.
        _second = calendar.get(Calendar.SECOND);
        // The zone offset plus any daylight saving in force at the calendar's time, as the local
        // fields above include it.
        _offset = (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / (60 * 1000);
    }

    /**
     * UtcTimeObjectを生成します。
     * 
     * @param date UTC時刻のDate(ミリ秒は無視されます)。
     */
    public UtcTimeObject(Date date) {
        super(0, false, 23);

        Calendar calendar = Calendar.getInstance();
        // A GMT calendar makes the fields UTC, so the offset is 0 and encode writes "Z".
        // Milliseconds are dropped.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        calendar.setTime(date);

        _year = calendar.get(Calendar.YEAR);
        _month = calendar.get(Calendar.MONTH) + 1;
        _day = calendar.get(Calendar.DAY_OF_MONTH);
        _hour = calendar.get(Calendar.HOUR_OF_DAY);
        _minute = calendar.get(Calendar.MINUTE);
        _second = calendar.get(Calendar.SECOND);
        _offset = 0;
    }

    /**
     * UtcTimeObjectを生成します。
     * 
     * @param bytes UTC時刻情報のバイト配列。
     */
    public UtcTimeObject(byte[] bytes) {
        this(bytes, 0, bytes.length);
    }

    /**
     * UtcTimeObjectを生成します。
     * 
     * @param bytes UTC時刻情報のバイト配列。
     * @param offset バイト配列の先頭位置。
     * @param length バイト配列の長さ。
     */
    public UtcTimeObject(byte[] bytes, int offset, int length) {
        super(0, false, 23);

        // Expects YYMMDDhhmm, optional ss, then "Z", "+hhmm" or "-hhmm". At least one character
        // must follow the minutes. Short input throws StringIndexOutOfBoundsException, and
        // non-digit fields throw NumberFormatException.
        String time = new String(bytes, offset, length);
        int pos = 0;

        int year = Integer.parseInt(time.substring(pos, pos + 2));
        pos += 2;

        _month = Integer.parseInt(time.substring(pos, pos + 2));
        pos += 2;

        _day = Integer.parseInt(time.substring(pos, pos + 2));
        pos += 2;

        _hour = Integer.parseInt(time.substring(pos, pos + 2));
        pos += 2;

        _minute = Integer.parseInt(time.substring(pos, pos + 2));
        pos += 2;

        // Two-digit year window: 50-99 map to 1950-1999 and 00-49 map to 2000-2049, so "49" gives
        // 2049 and "50" gives 1950.
        if (year >= 50) {
            _year = 1900 + year;
        } else {
            _year = 2000 + year;
        }

        // 秒
        if (Character.isDigit(time.charAt(pos))) {
            _second = Integer.parseInt(time.substring(pos, pos + 2));
            pos += 2;
        } else {
            _second = -1;
        }

        // オフセット
        if (time.charAt(pos) == '+') {
            // "+0930" gives 9 * 60 + 30 = 570 minutes.
            _offset = Integer.parseInt(time.substring(pos + 1, pos + 3)) * 60;
            _offset += Integer.parseInt(time.substring(pos + 3, pos + 5));
        } else if (time.charAt(pos) == '-') {
            _offset = Integer.parseInt(time.substring(pos + 1, pos + 3)) * 60;
            _offset += Integer.parseInt(time.substring(pos + 3, pos + 5));
            // "-0500" gives -300 minutes.
            _offset *= -1;
        } else {
            // "Z", or any other character, is treated as UTC.
            _offset = 0;
        }
    }

    /**
	 * 西暦を取得します。
	 * 
	 * @return 西暦を返します。
	 */
	public int getYear() {
		return _year;
	}

	/**
	 * 月を取得します。
	 * 
	 * @return 月を返します。
	 */
	public int getMonth() {
		return _month;
	}

	/**
	 * 日を取得します。
	 * 
	 * @return 日を返します。
	 */
	public int getDay() {
		return _day;
	}

	/**
	 * 時を取得します。
	 * 
	 * @return 時を返します。
	 */
	public int getHour() {
		return _hour;
	}

	/**
	 * 分を取得します。
	 * 
	 * @return 分を返します。
	 */
	public int getMinute() {
		return _minute;
	}

	/**
	 * 秒を取得します。
	 * 
	 * @return 秒を返します。
	 */
	public int getSecond() {
		return _second;
	}

	/**
	 * オフセットを取得します。
	 * 
	 * @return オフセットを返します。
	 */
	public int getOffset() {
		return _offset;
	}

	/**
	 * UTCのDateを取得します。
	 * 
	 * @return UTCのDateを返します。
	 */
	public Date getDate() {
		// Fields are set on a GMT calendar as though the local time were UTC, and the offset is
		// subtracted afterwards. Example: 12:00 at +0900 (540) gives 03:00 UTC.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

		// Calendar months count from 0.
		calendar.set(_year, _month - 1, _day, _hour, _minute);
		if (_second >= 0) {
			calendar.set(Calendar.SECOND, _second);
		} else {
			calendar.set(Calendar.SECOND, 0);
		}
		// getInstance starts from the current time, so its milliseconds would otherwise remain.
		calendar.set(Calendar.MILLISECOND, 0);

		// 現地時刻からオフセットを引いてUTCに変換
		return new Date(calendar.getTimeInMillis() - _offset * 60 * 1000);
	}

	@Override
	public byte[] encode() {
		StringBuilder buffer = new StringBuilder();
		int offset = _offset;

		// The year is written as two digits, so 2049 gives "49". Years outside 1950-2049 decode to
		// a different year.
		buffer.append(String.format("%02d%02d%02d%02d%02d", _year % 100, _month,
				_day, _hour, _minute));
		// Negative seconds are left out, matching the optional seconds accepted when decoding.
		if (_second >= 0) {
			buffer.append(String.format("%02d", _second));
		}
		// A zero offset writes "Z". A negative offset is written with a minus sign: -330 gives
		// "-0530".
		if (offset > 0) {
			buffer.append(String.format("+%02d%02d", offset / 60, offset % 60));
		} else if (offset < 0) {
			// Division and remainder run on the absolute value, so both parts print without a
			// sign.
			offset = Math.abs(offset);
			buffer.append(String.format("-%02d%02d", offset / 60, offset % 60));
		} else {
			buffer.append("Z");
		}

		return buffer.toString().getBytes();
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}

		UtcTimeObject object = (UtcTimeObject) obj;
		// Fields are compared, not instants, so 09:00+0900 and 00:00Z are not equal. A missing
		// second (-1) also differs from 0.
		if (_year != object._year) {
			return false;
		} else if (_month != object._month) {
			return false;
		} else if (_day != object._day) {
			return false;
		} else if (_hour != object._hour) {
			return false;
		} else if (_minute != object._minute) {
			return false;
		} else if (_second != object._second) {
			return false;
		} else if (_offset != object._offset) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		int offset = _offset;

		buffer.append("UTC_TIME(");
		// The year is shown as two digits, the same as in encode.
		buffer.append(String.format("%02d/%02d/%02d", _year % 100, _month, _day));
		buffer.append(" ");
		buffer.append(String.format("%02d:%02d", _hour, _minute));
		if (_second >= 0) {
			buffer.append(String.format(":%02d", _second));
		}
		// Unlike encode, a zero offset shows "+0000" rather than "Z".
		if (offset >= 0) {
			buffer.append(String
					.format("+%02d%02d", offset / 60, offset % 60));
		} else if (offset < 0) {
			offset = Math.abs(offset);
			buffer.append(String
					.format("-%02d%02d", offset / 60, offset % 60));
		}
		buffer.append(")");

		return buffer.toString();
	}
}
