/*
 * Compares resources across SPARQL endpoints and writes the results to a CSV file. The
 * endpoint-property file maps each endpoint to the properties to fetch. The resource CSV has a
 * header row of label plus endpoints, then one row per label with one subject per endpoint. For
 * each row, every property of every endpoint is queried for its objects. The output holds a
 * subject, property and value column triple per endpoint. Runs started by the public outputResult
 * go on a worker thread, and stop() ends them between rows.
 */
package jp.ac.calneria.sanken.sparql.plugin.compare;

import com.hp.hpl.jena.rdf.model.RDFNode;
import com.ibm.icu.text.SimpleDateFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ac.calneria.sanken.sparql.EndpointSettings;
import jp.ac.calneria.sanken.sparql.EndpointSettingsManager;
import jp.ac.calneria.sanken.sparql.PlainSparqlAccessor;
import jp.ac.calneria.sanken.sparql.SparqlQueryListener;
import jp.ac.calneria.sanken.sparql.SparqlUtil;

public class CompareSubject {
	private File csvFile;
	private File propertyFile;
	/**
	 * One accessor per endpoint string, filled from the CSV header before any row is read;
	 * getResource looks endpoints up here.
	 */
	private HashMap<String, PlainSparqlAccessor> accessorMap;
	private static final String SEPARATOR = ",";
	private Thread thread;
	/**
	 * Set by stop() and checked only before each data row, so the row in progress is finished
	 * before the loop exits. Volatile, as stop() is called from another thread than the loop's.
	 */
	private volatile boolean finalizeThread = false;
	private SparqlQueryListener listener;

	public CompareSubject(File csvFile, File endpointFile) {
		this(csvFile, endpointFile, null);
	}

	public CompareSubject(File csvFile, File endpointFile, SparqlQueryListener listener) {
		this.csvFile = csvFile;
		this.propertyFile = endpointFile;
		this.listener = listener;
		accessorMap = new HashMap<>();
	}

	public void outputResult(File out, final CompareResultListener listener) {
		// The output file travels as the thread's option, and run() rethrows any failure as a
		// RuntimeException, so it reaches the listener set below as its uncaught-exception
		// handler.
		thread = new QueryThread(new Object[] { out }, listener) {

			public void run() {
				try {
					File file = (File) ((Object[]) getOption())[0];
					getCompareResultListener().resultReceived(outputResult(file));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}

		};
		thread.setUncaughtExceptionHandler(listener);
		thread.start();
	}

	private boolean outputResult(File out) throws IOException {
		// createNewFile only returns false for an existing file; FileOutputStream then truncates
		// it, so a rerun overwrites the old output.
		if ((out.getParentFile() != null) && (!out.getParentFile().exists())) {
			out.getParentFile().mkdirs();
		}
		out.createNewFile();
		if (!out.canWrite()) {
			return false;
		}
		return outputResult(new PrintWriter(new OutputStreamWriter(new FileOutputStream(out), "SJIS")));
	}

	public void stop() {
		println(getCurrentTime() + "Stop Request");
		finalizeThread = true;
	}

	/**
	 * Returns true whenever no exception escapes, including after a stop; the caller's false comes
	 * only from an unwritable file.
	 */
	private boolean outputResult(PrintWriter out) {
		// The rows written so far reach the file and it is closed, also when reading fails.
		try {
			HashMap<String, List<String>> propertyHash = readPropertyFile();
			getResources(propertyHash, out);
		} finally {
			out.flush();
			out.close();
		}
		println(getCurrentTime() + "query end.");
		return true;
	}

	/**
	 * Each line reads "endpoint,prop1,prop2,..." and becomes endpoint -> [prop1, prop2]. A line
	 * with fewer than two fields is skipped, and a repeated endpoint keeps only its last line.
	 */
	private HashMap<String, List<String>> readPropertyFile() {
		HashMap<String, List<String>> propertyHash = new HashMap<>();
		List<String> contents = FileUtil.readFileText(propertyFile, "UTF-8");
		for (String line : contents) {
			List<String> property = FileUtil.splitLine(line, SEPARATOR);
			if (property != null && property.size() > 1) {
				List<String> properties = new ArrayList<>();
				propertyHash.put(property.get(0), properties);
				for (int i = 1; i < property.size(); i++) {
					properties.add(property.get(i));
				}
			}
		}
		return propertyHash;
	}

	private void println() {
		println("");
	}

	private void println(String str) {
		print(str + "\n");
	}

	/**
	 * Log text goes only to the listener; with none set, as in main, it is dropped.
	 */
	private void print(String str) {
		if (listener != null) {
			listener.sparqlExecuted(str);
		}
	}

	private void getResources(HashMap<String, List<String>> propertyHash, PrintWriter out) {
		List<String> endpoints = null;
		List<String> lines = FileUtil.readFileText(csvFile, "SJIS");
		println();
		println(getCurrentTime() + "query start.");
		if (lines != null && lines.size() > 0) {
			endpoints = getEndpoints(lines.get(0));
			setEndpoint(endpoints);
		}

		// The header matches the data rows' three columns per endpoint: endpoints A and B give
		// ",A,,,B,,,".
		StringBuilder line = new StringBuilder();
		line.append("");
		line.append(SEPARATOR);
		for (String endpoint : endpoints) {
			line.append(endpoint);
			line.append(SEPARATOR);
			line.append("");
			line.append(SEPARATOR);
			line.append("");
			line.append(SEPARATOR);
		}
		out.append(line.toString()).append("\n");

		// Row 0 is the header, so data starts at 1, and stop() is honoured only between rows.
		for (int i = 1; i < lines.size() && !finalizeThread; i++) {
			getResource(endpoints, FileUtil.splitLine(lines.get(i), SEPARATOR), propertyHash, out);
		}
	}

	private void getResource(List<String> endpoints, List<String> contents,
			HashMap<String, List<String>> propertyHash, PrintWriter out) {
		// Column 0 is the label, so endpoint n (from 0) reads its subject from column n + 1
		// through index. max ends as the largest distinct-property count of any endpoint, which is
		// how many output rows this input row yields.
		int index = 1, max = 0;
		String label = contents.get(0);
		List<HashMap<String, String>> ret = new ArrayList<>();
		print(getCurrentTime() + "searching [" + label + "]");

		for (String endpoint : endpoints) {
			print("*");
			HashMap<String, String> propertyToResultHash = new HashMap<>();
			ret.add(propertyToResultHash);

			// An endpoint missing from the property file still gets an empty map, so the later
			// endpoints keep their column positions. A row cut short is blank in its missing cells.
			List<String> properties = propertyHash.get(endpoint);
			if (properties != null) {
				HashMap<String, List<String>> results = getResource(endpoint,
						index < contents.size() ? contents.get(index) : "", properties);
				if (max < results.size()) {
					max = results.size();
				}

				for (String property : results.keySet()) {
					String result = getResult(results.get(property));
					propertyToResultHash.put(property, result);
				}
			}

			index++;
		}

		// write result rows
		println();
		// Output row i takes the i-th key of each endpoint's map. With A holding 2 properties and
		// B holding 1, max is 2: row 0 fills both triples, and row 1 fills A's triple and leaves
		// three empty cells for B. An endpoint with a blank or missing subject always gets empty
		// cells.
		for (int i = 0; i < max; i++) {
			StringBuilder line = new StringBuilder();
			line.append(label).append(SEPARATOR);


			int lp = 1;
			for (HashMap<String, String> values : ret) {
				String[] keys = values.keySet().toArray(new String[0]);
				if (keys.length > i && lp < contents.size() && !contents.get(lp).trim().isEmpty()) {
					String resultProperty = keys[i];
					String resultObject = values.get(resultProperty);
					line.append(contents.get(lp)).append(SEPARATOR);
					line.append(resultProperty).append(SEPARATOR);
					// The values may hold a comma or a line break, so they are written as a CSV cell.
					line.append(SparqlUtil.toCsvCell(resultObject)).append(SEPARATOR);
				} else {
					line.append(SEPARATOR);
					line.append(SEPARATOR);
					line.append(SEPARATOR);
				}

				lp++;
			}

			out.append(line.toString()).append("\n");
		}
	}

	/**
	 * Multiple objects are joined with "<>": ["a","b","c"] gives "a<>b<>c"; no objects give "".
	 */
	private String getResult(List<String> result) {
		if (result.size() == 0) {
			return "";
		} else if (result.size() == 1) {
			return result.get(0);
		} else {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < result.size() - 1; i++) {
				sb.append(result.get(i));
				sb.append("<>");
			}
			sb.append(result.get(result.size()-1));
			return sb.toString();
		}
	}

	private HashMap<String, List<String>> getResource(String endpoint, String content, List<String> properties) {

		// Every property gets a key, even when the subject is blank or the query fails. A failing
		// query is printed and leaves that property's list empty, so one bad endpoint doesn't end
		// the run.
		HashMap<String, List<String>> ret = new HashMap<>();
		PlainSparqlAccessor sa = accessorMap.get(endpoint);

		for (String property : properties) {
			List<String> res = new ArrayList<>();
			ret.put(property, res);
			if (content.trim().isEmpty()) {
				//pass through
			} else {
				String query = makeQuery(content, property);
				try {
					List<Map<String, RDFNode>> results = sa.executeQuery(query);
					if (results != null) {
						for (Map<String, RDFNode> result : results) {
							// Each solution's binding of ?o, from the query built in makeQuery,
							// becomes one string via toString.
							RDFNode o = result.get("o");
							res.add(o.toString());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return ret;
	}

	/**
	 * Subject and property are trimmed and set in angle brackets as IRIs, asking for every
	 * distinct object of that pair.
	 */
	private String makeQuery(String s, String p) {
		String query = "select distinct ?o where {\n<" + s.trim() + "> <" + p.trim()
				+ "> ?o \n" + "}";
		return query;
	}

	public void addEndpoint(String endpoint) {
		// Settings come from the shared EndpointSettingsManager, so they must be loaded
		// beforehand, as main does. Adding the same endpoint again replaces its accessor.
		EndpointSettings settings = EndpointSettingsManager.instance.getSetting(endpoint);
		PlainSparqlAccessor sa = new PlainSparqlAccessor(settings);
		accessorMap.put(endpoint, sa);
	}

	private void setEndpoint(List<String> endpoints){
		for(String ep : endpoints){
			addEndpoint(ep);
		}
	}
	
	private List<String> getEndpoints(String line){
		List<String> headers = FileUtil.splitLine(line, SEPARATOR);
		if(headers.size() > 0){
			// The first header cell is the label column, so position n in the result matches data
			// column n + 1.
			headers.remove(0);//delete label
		}
		return headers;
	}
	
	private String getCurrentTime() {
		Timestamp time = new Timestamp(new Date().getTime());
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		return format.format(time) + ":";
	}

	private class QueryThread extends Thread {
		private Object option;
		private CompareResultListener listener;

		public QueryThread(Object option, CompareResultListener listener) {
			this.option = option;
			this.listener = listener;
		}

		protected Object getOption() {
			return option;
		}

		protected CompareResultListener getCompareResultListener() {
			return listener;
		}
	}

	public static void main(String[] args) {
		
		String epFile = "C:\\Users\\user\\Desktop\\out\\endp_prop.txt";
		String inFile = "C:\\works\\daily\\20130926\\input\\動詞索引.csv";
		String outFile = "C:\\works\\daily\\20130926\\input\\動詞索引_out.csv";
		
		try {

			// Loads endpoint settings from settings.xml in the working directory into the shared
			// manager, so addEndpoint can find them. The comparison below runs on this thread, not
			// a worker.
			EndpointSettings[] settings = EndpointSettings.inputXML(new FileInputStream(
					"settings.xml"));
			if (settings != null) {
				EndpointSettingsManager.instance.setSettings(settings);
			}

			if (epFile == null || inFile == null || outFile == null) {
				System.out.println("usage:java -jar SparqlTestTool.jar Compare -e endpointFile -i inputFile -o outputFile" +
						" -t type(s:subject/l:label object/o:all object)");
			} else {

				CompareSubject ct = new CompareSubject(new File(inFile), new File(epFile));

				ct.outputResult(new File(outFile));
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
