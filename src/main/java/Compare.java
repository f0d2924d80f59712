/*
 * Command-line entry point that reads the -e, -i, -o, -t and -p options and then either prints
 * usage or runs the plugin Compare search, writing its results to the output file. The search type
 * defaults to 0 ("a") and matching defaults to full match, which -p turns off. I/O failures print
 * a stack trace and are not rethrown.
 */
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * エンドポイントに対して語句を検索するツールのメインクラスです．<BR>
 * 語句のリストファイル，エンドポイントファイル，出力ファイルを指定しSPARQLクエリの検索実行，結果の出力を行います．<BR>
 * 引数についての詳しい説明は，実行時の引数誤りの際に表示されます．<BR>
 */
public class Compare {

	public static void main(String[] args) {
		String epFile = null, inFile = null, outFile = null;
		int targetType = 0;
		boolean fullMatch = true;

		try {
			// Arguments without a dash are skipped unless a flag consumed them as its value; a
			// valued flag in last place is ignored because it has no value to take.
			for (int i = 0; i < args.length; i++) {

				if (args[i].startsWith("-")) {
					// -p takes no value, so it may also be the last argument
					if (args[i].equals("-p") && i == args.length - 1) {
						fullMatch = false;
					}
					if (i < args.length - 1) {

						if (args[i].equals("-o")) {

							outFile = args[i + 1];
						}
						if (args[i].equals("-i")) {
							inFile = args[i + 1];
						}
						if (args[i].equals("-e")) {
							epFile = args[i + 1];
						}
						if (args[i].equals("-p")) {
							fullMatch = false;
							// Stepping back cancels the ++i below, so -p consumes no value; in "-e
							// x -p -t s" the loop goes from -p straight to -t.
							i--;
						}
						if (args[i].equals("-t")) {

							// Type letters map to a→0, s→1, o→2, l→3; any other letter keeps the
							// previous value.
							if (args[i + 1].equals("a")) {
								targetType = 0;
							}
							if (args[i + 1].equals("s")) {
								targetType = 1;
							}
							if (args[i + 1].equals("l")) {
								targetType = 3;
							}
							if (args[i + 1].equals("o")) {
								targetType = 2;
							}
						}
						// Skips over the value a valued flag has just consumed.
						++i;
					}
				}
			}
			// Usage is shown whenever any of the three file paths is missing.
			if (epFile == null || inFile == null || outFile == null
					|| targetType == -1) {
				System.out
						.println("usage:java -jar SparqlTestTool.jar Compare -e endpointFile -i inputFile -o outputFile [-t type] [-p]");
				System.out.println();
				System.out.println("\t-e\tendpoint file path");
				System.out.println("\t-i\tword list file path");
				System.out.println("\t-o\tresult output file path");
				System.out.println("\t-t\tsearch type");
				System.out.println("\t\t\ts:subject");
				System.out.println("\t\t\tl:object(label only)");
				System.out.println("\t\t\to:object");
				System.out.println("\t-p\tpart match");
			} else {
				jp.ac.calneria.sanken.sparql.plugin.compare.Compare ct = new jp.ac.calneria.sanken.sparql.plugin.compare.Compare(
						new File(inFile), new File(epFile));
				// The word list and endpoint file go to the constructor; outputResult then
				// searches with the chosen type and match mode.
				ct.outputResult(targetType, fullMatch, new File(outFile));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
