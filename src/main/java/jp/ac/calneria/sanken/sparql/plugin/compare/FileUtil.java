/*
 * Gives Compare two helpers: one reads a whole text file as lines in a named charset, and one
 * splits a CSV line on a separator taken literally.
 */
package jp.ac.calneria.sanken.sparql.plugin.compare;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 比較ツールのファイル読み込みを行うクラスです。
 */
public class FileUtil {

	/**
	 * テキストファイルを行ごとに読み込みます。
	 *
	 * @return the lines, or null when the file can't be read in that charset
	 */
	public static List<String> readFileText(File file, String charset) {
		try {
			// Malformed bytes for the charset raise an IOException and so give null; an unknown
			// charset name throws an unchecked exception that is not caught here.
			return Files.readAllLines(file.toPath(), Charset.forName(charset));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 1行を区切り文字で分割します。Empty cells are kept, trailing ones too: "a,,b," gives [a, "",
	 * b, ""].
	 */
	public static List<String> splitLine(String line, String separator) {
		// Pattern.quote makes the separator literal, so "." or "|" split as text, and the limit of
		// -1 keeps trailing empty cells.
		return new ArrayList<String>(Arrays.asList(line.split(Pattern.quote(separator), -1)));
	}
}
