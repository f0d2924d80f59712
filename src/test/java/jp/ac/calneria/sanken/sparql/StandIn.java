/*
 * Shared test helpers. start runs a SparqlStandInServer over the project's sample Turtle file, or
 * over the Turtle a test gives. url and setting build endpoint URLs and EndpointSettings from that
 * server's port. subjects collects the ?s values of a result, and Waiter passes a threaded result
 * or failure back to the waiting test.
 */
package jp.ac.calneria.sanken.sparql;

import com.hp.hpl.jena.rdf.model.RDFNode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.ac.calneria.sanken.sparql.plugin.compare.CompareResultListener;

import standin.SparqlStandInServer;

/**
 * Test helper: stand-in servers on free ports, and a listener that hands a threaded result over.
 */
public class StandIn {
	public static final String EX = "http://example.org/resource/";

	/**
	 * The project's folder; surefire sets basedir.
	 */
	public static final File BASE = new File(System.getProperty("basedir", "."));

	/**
	 * Starts a stand-in over the sample data, plus the Turtle given (may be null).
	 */
	public static SparqlStandInServer start(String turtle) throws IOException {
		// With no Turtle, the server reads stubs/data/sample.ttl under BASE, so the tests depend
		// on that file's contents.
		if (turtle == null) {
			return new SparqlStandInServer(0, new File(BASE, "stubs/data/sample.ttl").getPath());
		}
		// Other Turtle goes into a temporary file that is deleted when the JVM exits. The server
		// is built from this file alone. The rdfs prefix is put in front so that callers can write
		// rdfs:label without declaring it.
		File file = File.createTempFile("standin", ".ttl");
		file.deleteOnExit();
		Files.write(file.toPath(), ("@prefix rdfs: <http://www.w3.org/2000/01/rdf-schema#> .\n"
				+ turtle).getBytes(StandardCharsets.UTF_8));
		return new SparqlStandInServer(0, file.getPath());
	}

	public static String url(SparqlStandInServer server, String path) {
		// The path is joined after a slash, so an empty path gives a URL ending in "/".
		return "http://localhost:" + server.getPort() + "/" + path;
	}

	public static EndpointSettings setting(SparqlStandInServer server, String path) {
		EndpointSettings setting = new EndpointSettings();
		setting.setEndpoint(url(server, path));
		return setting;
	}

	/**
	 * The values of ?s, sorted.
	 */
	public static Set<String> subjects(SparqlResultSet result) {
		Set<String> ret = new TreeSet<String>();
		for (Map<String, RDFNode> row : result.getDefaultResult()) {
			// Every row must bind "s": a row without it throws NullPointerException here.
			ret.add(row.get("s").toString());
		}
		return ret;
	}

	/**
	 * A listener whose result or failure the test waits for.
	 */
	public static class Waiter implements SparqlResultListener, CompareResultListener {
		/**
		 * With capacity one, add throws IllegalStateException if a second delivery comes before
		 * take, so each call must deliver exactly once.
		 */
		private final BlockingQueue<Object> queue = new ArrayBlockingQueue<Object>(1);

		@Override
		public void resultReceived(SparqlResultSet resultSet) {
			queue.add(resultSet);
		}

		@Override
		public void resultReceived(boolean value) {
			queue.add(value);
		}

		@Override
		public void uncaughtException(Thread t, Throwable e) {
			queue.add(e);
		}

		public Object take() throws InterruptedException {
			// poll returns null after 20 seconds instead of blocking forever, so a lost delivery
			// fails the test's assertion rather than hanging the build.
			return queue.poll(20, TimeUnit.SECONDS);
		}
	}
}
