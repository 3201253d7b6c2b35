/*
 * Tries each pattern in order and returns the first date whose pattern consumes the whole trimmed
 * text.
 */
package com.zenbetro.rodziahabdulrahman;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses the dates podcast feeds carry: RFC 822 (RSS) and ISO 8601 (Atom).
 */
public final class DateParser {
	private static final String[] PATTERNS = {
			"EEE, d MMM yyyy HH:mm:ss Z",
			"EEE, d MMM yyyy HH:mm:ss z",
			"EEE, d MMM yyyy HH:mm Z",
			"d MMM yyyy HH:mm:ss Z",
			"d MMM yyyy HH:mm:ss z",
			"yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
			"yyyy-MM-dd'T'HH:mm:ssXXX",
			"yyyy-MM-dd'T'HH:mmXXX",
			"yyyy-MM-dd",
	};

	private DateParser() {
	}

	/**
	 * @return the date, or null when no pattern parses the whole string
	 */
	public static Date parse(String text) {
		if (text == null) {
			return null;
		}
		String trimmed = text.trim();
		for (String pattern : PATTERNS) {
			// A new formatter per attempt, as SimpleDateFormat keeps state; Locale.US lets English
			// day and month names parse on any device locale.
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			format.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(trimmed, position);
			// Without the length check a pattern could match a leading part and ignore what
			// follows; with it, text with anything left after the date gives null.
			if (date != null && position.getIndex() == trimmed.length()) {
				return date;
			}
		}
		return null;
	}
}
