/*
 * Formats epoch milliseconds with a pattern in the device's default locale, building a new
 * SimpleDateFormat on each call; an invalid pattern throws IllegalArgumentException.
 */
package com.soltania.photoeditorcollage2.g;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DateFormatter {

	public static String formatDate(long time, String format) {
		SimpleDateFormat df = new SimpleDateFormat(format, Locale.getDefault());
		return df.format(time);
	}
}
