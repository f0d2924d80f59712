/*
 * Deploys src/main/webapp in Jetty on a free port and posts form bodies to /GetMenuCondition,
 * decoding each JSON answer. A CookieManager set as the JVM default makes HttpURLConnection send
 * back the session cookie, so an endpoint posted once stays with the session for later posts. The
 * previous default is restored afterwards.
 */
package jp.ac.calneria.sparql;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import jp.ac.calneria.sanken.sparql.StandIn;

import net.arnx.jsonic.JSON;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;

import standin.SparqlStandInServer;

public class GetMenuConditionTest {
	private static final String LABEL = "http%3A%2F%2Fwww.w3.org%2F2000%2F01%2Frdf-schema%23label";

	/**
	 * Values are put between quotes without escaping, so they must not hold quotes or backslashes;
	 * the tests pass them percent-encoded.
	 */
	private static String condition(String predicate, String word, String type, String andOr) {
		return "{\"predicate\":\"" + predicate + "\",\"word\":\"" + word + "\",\"type\":\"" + type
				+ "\",\"and_or\":\"" + andOr + "\"}";
	}

	private static Map<?, ?> post(int port, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:" + port + "/GetMenuCondition").openConnection();
		conn.setDoOutput(true);
		conn.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = conn.getInputStream()) {
			return (Map<?, ?>) JSON.decode(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private static String param(String... conditions) throws Exception {
		// The JSON array is URL-encoded once more as the single form field param.
		return "param=" + URLEncoder.encode("[" + String.join(",", conditions) + "]", "UTF-8");
	}

	@Test
	public void countsWhatTheConditionsMatchOnTheSessionsEndpoint() throws Exception {
		SparqlStandInServer standIn = StandIn.start(null);
		// Port 0 lets Jetty choose a free port, which is read back from the connector after start.
		Server jetty = new Server(0);
		WebAppContext webapp = new WebAppContext(new File(StandIn.BASE, "src/main/webapp").getPath(), "/");
		// Classes are looked up on the test's class path before the webapp's own.
		webapp.setParentLoaderPriority(true);
		jetty.setHandler(webapp);
		CookieHandler cookies = CookieHandler.getDefault();
		CookieHandler.setDefault(new CookieManager());
		try {
			jetty.start();
			int port = ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
			String one = condition(LABEL, "%E6%9D%B1%E4%BA%AC", "full", "and");
			// Until an endpoint is set in the session, the servlet answers with this error.
			assertEquals("init error", post(port, param(one)).get("error"));

			Map<?, ?> first = post(port, "endpoint=" + URLEncoder.encode(StandIn.url(standIn, "sparql"), "UTF-8") + "&" + param(one));
			assertEquals("1", first.get("count"));
			assertEquals(true, first.get("query").toString().contains("東京"));
			// No endpoint is posted here, so the count comes from the one stored in the session by
			// the previous post.
			assertEquals("99", post(port, param(condition(LABEL, "item%200", "part", "and"),
					condition("http%3A%2F%2Fexample.org%2Fontology%2Fcountry", "http%3A%2F%2Fexample.org%2Fresource%2FJapan", "full", "and"))).get("count"));
			// An or condition widens the match, so two full-match labels count 2.
			assertEquals("2", post(port, param(condition(LABEL, "Tokyo", "full", "and"),
					condition(LABEL, "Osaka", "full", "or"))).get("count"));
		} finally {
			CookieHandler.setDefault(cookies);
			jetty.stop();
			standIn.stop();
		}
	}
}
