/*
 * Runs the batch comparison. It loads the endpoint list, makes one accessor per endpoint, and for
 * each word asks every accessor for matching subjects, writing one CSV row per word. Progress
 * lines go through print and println to the same listener that observes the queries. The work runs
 * either on the caller's thread or on a new thread reporting to a CompareResultListener. stop()
 * may be called from another thread to end the run after the current word.
 */
package jp.ac.calneria.sanken.sparql.plugin.compare;

import com.hp.hpl.jena.rdf.model.RDFNode;
import com.ibm.icu.text.SimpleDateFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.ac.calneria.sanken.sparql.EndpointSettingsManager;
import jp.ac.calneria.sanken.sparql.SparqlAccessor;
import jp.ac.calneria.sanken.sparql.SparqlAccessorFactory;
import jp.ac.calneria.sanken.sparql.SparqlQueryListener;

/**
 * Searches every word of a word list on every endpoint of an endpoint list. The word file is a
 * Shift_JIS CSV with the word in its first column; the endpoint file (UTF-8) has one endpoint a
 * line. The result is a Shift_JIS CSV: a header of the endpoints, then per word the word and, per
 * endpoint, the subjects found joined with "&lt;&gt;".
 */
public class Compare {
	private static final String SEPARATOR = ",";
	/**
	 * Passed as the property list to every findSubject call.
	 */
	private static final String[] PROPERTIES = { "http://www.w3.org/2000/01/rdf-schema#label" };
	private File wordFile;
	private File endpointFile;
	/**
	 * Handed to every accessor and also used for progress text; when it is null, print drops the
	 * progress.
	 */
	private SparqlQueryListener listener;
	/**
	 * Set by stop() and checked before each word. Volatile, as stop() is called from another thread
	 * than the loop's.
	 */
	private volatile boolean finalizeThread = false;

	public Compare(File wordFile, File endpointFile) {
		this(wordFile, endpointFile, null);
	}

	public Compare(File wordFile, File endpointFile, SparqlQueryListener listener) {
		this.wordFile = wordFile;
		this.endpointFile = endpointFile;
		this.listener = listener;
	}

	/**
	 * Runs the comparison on a new thread. The listener receives resultReceived, or as the
	 * thread's uncaught-exception handler the failure.
	 */
	public void outputResult(final int type, final boolean fullMatch, final File out,
			final CompareResultListener listener) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					listener.resultReceived(outputResult(type, fullMatch, out));
				} catch (IOException e) {
					// Wrapping the IOException lets it leave run, so it reaches the handler set
					// below, which is the same listener.
					throw new RuntimeException(e);
				}
			}
		};
		// The handler is set before start, so a failure early in run cannot be missed.
		thread.setUncaughtExceptionHandler(listener);
		thread.start();
	}

	/**
	 * Searches every word on every endpoint and writes the result.
	 *
	 * @param type      the search type of findSubject: 0 all, 1 subject, 2 object, 3 label
	 * @param fullMatch true for a full match, false for a part match
	 * @param out       the output file; missing folders are made
	 * @return true when the output was written
	 */
	public boolean outputResult(int type, boolean fullMatch, File out) throws IOException {
		List<String> endpoints = new ArrayList<String>();
		// Blank lines are skipped and entries trimmed: the lines " A ", "" and "B" give the
		// endpoints A and B.
		for (String line : FileUtil.readFileText(endpointFile, "UTF-8")) {
			if (!line.trim().isEmpty()) {
				endpoints.add(line.trim());
			}
		}
		List<SparqlAccessor> accessors = new ArrayList<SparqlAccessor>();
		// The header starts with the separator, leaving an empty cell above the word column, and
		// each endpoint is followed by one: A and B give ",A,B,".
		StringBuilder header = new StringBuilder(SEPARATOR);
		for (String endpoint : endpoints) {
			accessors.add(SparqlAccessorFactory.createSparqlAccessor(
					EndpointSettingsManager.instance.getSetting(endpoint), listener));
			header.append(endpoint).append(SEPARATOR);
		}
		if (out.getAbsoluteFile().getParentFile() != null) {
			// The absolute file is used so that a bare name such as "result.csv" still has a
			// parent folder to make.
			out.getAbsoluteFile().getParentFile().mkdirs();
		}
		// try-with-resources closes the file on a stop, on a normal end and on an exception alike.
		try (PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(out), "SJIS"))) {
			println("");
			println(getCurrentTime() + "query start.");
			writer.append(header).append("\n");
			for (String line : FileUtil.readFileText(wordFile, "SJIS")) {
				// Only the first cell counts: "東京,首都" gives the word "東京", and an empty line gives
				// "", which is skipped below.
				String word = FileUtil.splitLine(line, SEPARATOR).get(0);
				// The stop flag is read before each word, so a stop takes effect between words and
				// leaves the rows written so far.
				if (finalizeThread) {
					break;
				}
				if (word.isEmpty()) {
					continue;
				}
				print(getCurrentTime() + "searching [" + word + "]");
				writer.append(word).append(SEPARATOR);
				for (SparqlAccessor sa : accessors) {
					print("*");
					// There is one cell per accessor, in header order. Two hits give "a<>b" and
					// none gives an empty cell, and every cell is followed by a separator, so rows
					// end with ",".
					writer.append(String.join("<>", findSubjects(sa, word, fullMatch, type))).append(SEPARATOR);
				}
				writer.append("\n");
				println("");
			}
		}
		println(getCurrentTime() + "query end.");
		// Returns true whenever the loop ends; an IOException from writing propagates instead.
		return true;
	}

	/**
	 * A failed search is printed and leaves the cell empty.
	 */
	private List<String> findSubjects(SparqlAccessor sa, String word, boolean fullMatch, int type) {
		List<String> ret = new ArrayList<String>();
		try {
			for (Map<String, RDFNode> row : sa.findSubject(word, fullMatch, null, null, type, PROPERTIES)
					.getDefaultResult()) {
				// Only the "s" binding of each row is kept.
				ret.add(row.get("s").toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Only requests a stop; the word in progress is finished and the file closed.
	 */
	public void stop() {
		println(getCurrentTime() + "Stop Request");
		finalizeThread = true;
	}

	private void println(String str) {
		print(str + "\n");
	}

	private void print(String str) {
		if (listener != null) {
			listener.sparqlExecuted(str);
		}
	}

	private String getCurrentTime() {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()) + ":";
	}
}
