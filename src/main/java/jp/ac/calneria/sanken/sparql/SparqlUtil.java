/*
 * Writes search rows to a UTF-8 file as TSV or CSV. The columns come from the first row's keys,
 * and CSV cells go through toCsvCell.
 */
package jp.ac.calneria.sanken.sparql;

import com.hp.hpl.jena.rdf.model.RDFNode;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 検索結果を扱うユーティリティです。
 */
public class SparqlUtil {

	/**
	 * 検索結果をファイルに保存します。A header of the first row's variables, then a line a row,
	 * in UTF-8. A CSV cell holding a comma, a quote or a line break is quoted.
	 *
	 * @param results the rows; at least one
	 * @param type    0: TSV, 1: CSV
	 * @param file    the file written
	 */
	public static void saveResult(List<Map<String, RDFNode>> results, int type, File file) throws IOException {
		String separator = type == 1 ? "," : "\t";
		// The list must not be empty, since get(0) throws otherwise. A key missing from a later
		// row becomes an empty cell, and a key found only in later rows is not written.
		List<String> columns = new ArrayList<String>(results.get(0).keySet());
		try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
			out.println(String.join(separator, columns));
			for (Map<String, RDFNode> row : results) {
				List<String> cells = new ArrayList<String>();
				for (String column : columns) {
					// A null node, such as an unbound variable, gives an empty cell; any other
					// node is written in its Jena toString form.
					String cell = row.get(column) == null ? "" : row.get(column).toString();
					cells.add(type == 1 ? toCsvCell(cell) : cell);
				}
				out.println(String.join(separator, cells));
			}
		}
	}

	/**
	 * A CSV cell: quoted when it holds a comma, a quote or a line break.
	 */
	public static String toCsvCell(String cell) {
		if (cell.contains(",") || cell.contains("\"") || cell.contains("\n")) {
			// Quotes are doubled before the cell is wrapped. For example, say "hi" becomes "say
			// ""hi""", and a,b becomes "a,b".
			return "\"" + cell.replace("\"", "\"\"") + "\"";
		}
		return cell;
	}
}
