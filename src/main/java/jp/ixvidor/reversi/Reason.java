/*
 * Enumerates five reason constants and maps an int ordinal back to its constant, returning null
 * when none matches.
 */
package jp.ixvidor.reversi;

public enum Reason {
	UNKNOWN, FINISHED, TIMEOUT, GIVEUP, ABORT;

	public static Reason valueOf(int index) {
		for (Reason reason : Reason.values()) {
			if (reason.ordinal() == index) {
				return reason;
			}
		}
		return null;
	}
}
