/*
 * Compares time strings as plain strings, after mapping the literal "start" to "00:00:00".
 */
package app.ads;

import java.util.Comparator;

public class TimeComparator implements Comparator<String> {
	
	@Override
	public int compare(String a, String b) {
		if(a.equals("start")) a = "00:00:00";
		if(b.equals("start")) b = "00:00:00";
		// String order matches time order only for equal-width zero-padded values; a and b must be
		// non-null.
		return a.compareTo(b);
	}
}
