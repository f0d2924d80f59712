/*
 * Helpers for text shown in Swing: wrapping text into lines, joining lines into an escaped HTML
 * tooltip, and filtering strings by substring.
 */
package jp.ac.calneria.sanken.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字列操作のユーティリティです。
 */
public class StringUtil {
	/**
	 * The longest line that splitString gives.
	 */
	private static final int LINE_LENGTH = 80;

	/**
	 * Splits a text into lines at its line breaks and after every 80 characters.
	 */
	public static List<String> splitString(String text) {
		List<String> ret = new ArrayList<String>();
		// The limit of -1 keeps trailing empty lines: "a\n" gives "a" and "".
		for (String line : text.split("\n", -1)) {
			// Chunks of at most 80 characters: a 170-character line gives 80, 80 and 10.
			for (int i = 0; i < line.length(); i += LINE_LENGTH) {
				ret.add(line.substring(i, Math.min(line.length(), i + LINE_LENGTH)));
			}
			// An empty line makes no chunk in the loop above, so it is added once here to keep
			// blank lines.
			if (line.isEmpty()) {
				ret.add(line);
			}
		}
		return ret;
	}

	/**
	 * Makes an HTML text of the lines, one line each, for a tooltip.
	 */
	public static String makeHtmlString(List<String> lines) {
		StringBuilder sb = new StringBuilder("<html>");
		for (int i = 0; i < lines.size(); i++) {
			// "&" is escaped first so that the entities added by the later replaces are not
			// escaped again: "a<b" gives "a&lt;b".
			sb.append(i > 0 ? "<br>" : "").append(lines.get(i).replace("&", "&amp;")
					.replace("<", "&lt;").replace(">", "&gt;"));
		}
		return sb.append("</html>").toString();
	}

	/**
	 * @return the strings of the list that contain the word; none when the list is null
	 */
	public static List<String> getPartHitString(List<String> list, String word) {
		List<String> ret = new ArrayList<String>();
		if (list != null) {
			for (String s : list) {
				// An empty word is contained in every string, so it returns the whole list.
				if (s.contains(word)) {
					ret.add(s);
				}
			}
		}
		return ret;
	}
}
