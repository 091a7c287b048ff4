/*
 * Formats a count of seconds as zero-padded hours:minutes:seconds text.
 */
package app.util;

import android.annotation.SuppressLint;

public class TimeFormat {
	@SuppressLint("DefaultLocale")
	public static String formatTime(int seconds) {
	    // For 3725 seconds: 3725/3600=1, 125/60=2, 3725%60=5, giving "01:02:05"; hours are not
	    // capped.
	    return String.format("%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, (seconds % 60));
	}
}
