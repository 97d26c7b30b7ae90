/*
 * Holds a DER GeneralizedTime, tag 24, as separate local date and time fields plus a zone offset
 * in minutes from UTC. Seconds and milliseconds use -1 for absent, and those same fields decide
 * which parts encode and toString write. Objects come from field values, a TimeZone, a Calendar, a
 * Date read in GMT, or the text form parsed from octets. getDate turns the local fields back into
 * an instant by removing the offset.
 */
package jp.ixvidor.util.der.object;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import jp.ixvidor.util.der.DerObject;

public class GeneratedTimeObject extends DerObject {
	/**
	 * Every constructor replaces these defaults; -1 in _second or _millsecond marks the part as
	 * absent.
	 */
	private int _year = 2000;
	private int _month = 1;
	private int _day = 1;
	private int _hour = 0;
	private int _minute = 0;
	private int _second = -1;
	private int _millsecond = -1;
	private int _offset = 0;

	public GeneratedTimeObject(int year, int month, int day, int hour,
			int minute) {
		this(year, month, day, hour, minute, -1, -1, 0);
	}

	public GeneratedTimeObject(int year, int month, int day, int hour,
			int minute, TimeZone tz) {
		// getRawOffset is in milliseconds and leaves out daylight saving, so a zone at UTC+9
		// yields 540 whatever the date.
		this(year, month, day, hour, minute, -1, -1, tz.getRawOffset() / 60
				/ 1000);
	}

	public GeneratedTimeObject(int year, int month, int day, int hour,
			int minute, int second) {
		this(year, month, day, hour, minute, second, -1, 0);
	}

	public GeneratedTimeObject(int year, int month, int day, int hour,
			int minute, int second, TimeZone tz) {
		this(year, month, day, hour, minute, second, -1, tz.getRawOffset() / 60
				/ 1000);
	}

	public GeneratedTimeObject(int year, int month, int day, int hour,
			int minute, int second, int millsecond) {
		this(year, month, day, hour, minute, second, millsecond, 0);
	}

	public GeneratedTimeObject(int year, int month, int day, int hour,
			int minute, int second, int millsecond, TimeZone tz) {
		this(year, month, day, hour, minute, second, millsecond, tz
				.getRawOffset() / 60 / 1000);
	}

	public GeneratedTimeObject(int year, int month, int day, int hour,
			int minute, int second, int millsecond, int offset) {
		// Month runs 1 to 12 here, and the values are stored as passed.
		super(0, false, 24);

		this._year = year;
		this._month = month;
		this._day = day;
		this._hour = hour;
		this._minute = minute;
		this._second = second;
		this._millsecond = millsecond;
		this._offset = offset;
	}

	public GeneratedTimeObject(Calendar calendar) {
		super(0, false, 24);

		this._year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added to keep the 1 to 12 range that getDate and
		// encode expect.
		this._month = calendar.get(Calendar.MONTH) + 1;
		this._day = calendar.get(Calendar.DAY_OF_MONTH);
		this._hour = calendar.get(Calendar.HOUR_OF_DAY);
		this._minute = calendar.get(Calendar.MINUTE);
		this._second = calendar.get(Calendar.SECOND);
		this._millsecond = calendar.get(Calendar.MILLISECOND);
		// Daylight saving in force at the calendar's time is part of the offset, as it is of the
		// local fields above.
		this._offset = (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 60 / 1000;
	}

	public GeneratedTimeObject(Date date) {
		super(0, false, 24);

		// Reading the Date in a GMT calendar gives UTC fields, which is why the offset is 0 and
		// encode writes Z.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
		calendar.setTime(date);

		this._year = calendar.get(Calendar.YEAR);
		this._month = calendar.get(Calendar.MONTH) + 1;
		this._day = calendar.get(Calendar.DAY_OF_MONTH);
		this._hour = calendar.get(Calendar.HOUR_OF_DAY);
		this._minute = calendar.get(Calendar.MINUTE);
		this._second = calendar.get(Calendar.SECOND);
		this._millsecond = calendar.get(Calendar.MILLISECOND);
		this._offset = 0;
	}

	public GeneratedTimeObject(byte[] value) {
		this(value, 0, value.length);
	}

	public GeneratedTimeObject(byte[] value, int offset, int length) {
		super(0, false, 24);

		// The octets are decoded with the platform default charset. The text must start with
		// twelve digits for year, month, day, hour and minute; shorter text throws
		// StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
		String str = new String(value, offset, length);
		int pos = 0;

		this._year = Integer.parseInt(str.substring(pos, pos + 4));
		pos += 4;
		this._month = Integer.parseInt(str.substring(pos, pos + 2));
		pos += 2;
		this._day = Integer.parseInt(str.substring(pos, pos + 2));
		pos += 2;
		this._hour = Integer.parseInt(str.substring(pos, pos + 2));
		pos += 2;
		this._minute = Integer.parseInt(str.substring(pos, pos + 2));
		pos += 2;
		// Seconds, fraction and zone are optional, so a local time may end after any of them.
		if ((pos < str.length()) && Character.isDigit(str.charAt(pos))) {
			this._second = Integer.parseInt(str.substring(pos, pos + 2));
			pos += 2;
		} else {
			this._second = -1;
		}
		if ((pos < str.length()) && (str.charAt(pos) == '.')) {
			int end = pos + 1;
			while ((end < str.length()) && Character.isDigit(str.charAt(end))) {
				end++;
			}
			// The digits after '.' are a fraction of a second, so ".5" gives 500 and ".25" gives 250.
			this._millsecond = Integer.parseInt((str.substring(pos + 1, end) + "00").substring(0, 3));
			pos = end;
		} else {
			this._millsecond = -1;
		}
		// "+hhmm" becomes minutes, e.g. "+0930" gives 570 and "-0500" gives -300. 'Z', any other
		// character or none leaves 0.
		if (pos >= str.length()) {
			this._offset = 0;
		} else if (str.charAt(pos) == '+') {
			// A sign must be followed by exactly four digits in hhmm form.
			int v1 = Integer.parseInt(str.substring(pos + 1, pos + 3));
			int v2 = Integer.parseInt(str.substring(pos + 3, pos + 5));
			this._offset = v1 * 60 + v2;
		} else if (str.charAt(pos) == '-') {
			int v1 = Integer.parseInt(str.substring(pos + 1, pos + 3));
			int v2 = Integer.parseInt(str.substring(pos + 3, pos + 5));
			this._offset = (v1 * 60 + v2) * -1;
		} else {
			this._offset = 0;
		}
	}

	public int getYear() {
		return this._year;
	}

	public int getMonth() {
		return this._month;
	}

	public int getDay() {
		return this._day;
	}

	public int getHour() {
		return this._hour;
	}

	public int getMinute() {
		return this._minute;
	}

	public int getSecond() {
		return this._second;
	}

	public int getMillsecond() {
		return this._millsecond;
	}

	public int getOffset() {
		return this._offset;
	}

	public Date getDate() {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

		// Calendar.getInstance starts from the current time, and this set call leaves seconds and
		// milliseconds untouched. Both are therefore always set below, to 0 when absent.
		calendar.set(this._year, this._month - 1, this._day, this._hour,
				this._minute);
		if (this._second >= 0) {
			calendar.set(Calendar.SECOND, this._second);
		} else {
			calendar.set(Calendar.SECOND, 0);
		}
		if (this._millsecond >= 0) {
			calendar.set(Calendar.MILLISECOND, this._millsecond);
		} else {
			calendar.set(Calendar.MILLISECOND, 0);
		}

		// ローカル時刻からオフセットを引いてUTCにする
		long time = calendar.getTimeInMillis() - this._offset * 60L * 1000L;
		// For example, 09:00 at offset 540 becomes 00:00 UTC, and 19:00 at offset -300 becomes
		// 00:00 UTC on the next day.
		return new Date(time);
	}

	@Override
	public byte[] encode() {
		StringBuilder sb = new StringBuilder();
		int offset = this._offset;

		// Seconds are written only when present, and the fraction only together with seconds,
		// always as three digits, so 5 ms becomes .005.
		sb.append(String.format("%04d%02d%02d%02d%02d", this._year,
				this._month, this._day, this._hour, this._minute));
		if (this._second >= 0) {
			sb.append(String.format("%02d", this._second));
			if (this._millsecond >= 0) {
				sb.append(String.format(".%03d", this._millsecond));
			}
		}
		// Offset 0 is written as Z. An offset of -330 becomes -0530, because its absolute value is
		// split into hours and minutes.
		if (offset > 0) {
			sb.append(String.format("+%02d%02d", offset / 60, offset % 60));
		} else if (offset < 0) {
			offset = Math.abs(offset);
			sb.append(String.format("-%02d%02d", offset / 60, offset % 60));
		} else {
			sb.append("Z");
		}

		return sb.toString().getBytes();
	}

	@Override
	public boolean equals(Object o) {
		if (super.equals(o) == false) {
			return false;
		}

		GeneratedTimeObject other = (GeneratedTimeObject) o;
		// Fields are compared one by one, so the same instant at different offsets is not equal,
		// nor are absent seconds and seconds of 0.
		if (this._year != other._year) {
			return false;
		} else if (this._month != other._month) {
			return false;
		} else if (this._day != other._day) {
			return false;
		} else if (this._hour != other._hour) {
			return false;
		} else if (this._minute != other._minute) {
			return false;
		} else if (this._second != other._second) {
			return false;
		} else if (this._millsecond != other._millsecond) {
			return false;
		} else if (this._offset != other._offset) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		int offset = this._offset;

		sb.append("GENERATED_TIME(");
		sb.append(String.format("%04d/%02d/%02d", this._year, this._month,
				this._day));
		sb.append(" ");
		sb.append(String.format("%02d:%02d", this._hour, this._minute));
		if (this._second >= 0) {
			sb.append(String.format(":%02d", this._second));
			if (this._millsecond >= 0) {
				sb.append(String.format(".%03d", this._millsecond));
			}
		}
		// Unlike encode, an offset of 0 prints +0000 here rather than Z.
		if (offset >= 0) {
			sb.append(String.format("+%02d%02d", offset / 60, offset % 60));
		} else if (offset < 0) {
			offset = Math.abs(offset);
			sb.append(String.format("-%02d%02d", offset / 60, offset % 60));
		}
		sb.append(")");

		return sb.toString();
	}
}
