/*
 * Runs the SparqlAccessor classes against one SparqlStandInServer, started over the sample data
 * for the whole class. Each test checks the accessor's answers rather than its queries. The tests
 * cover the factory's choice of class by endpoint path, keyword matches per search type, paging
 * with isHasNext, the triple and property lists, getQuery conditions and the threaded forms that
 * deliver to a listener. The sample data holds Tokyo, Kyoto, Osaka and Japan under StandIn.EX,
 * plus 120 items that the word "item" finds.
 */
package jp.ac.calneria.sanken.sparql;

import static jp.ac.calneria.sanken.sparql.StandIn.EX;
import static jp.ac.calneria.sanken.sparql.StandIn.setting;
import static jp.ac.calneria.sanken.sparql.StandIn.subjects;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.rdf.model.RDFNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.SparqlStandInServer;

public class SparqlAccessorTest {
	/**
	 * This is the expected answer whenever "京" is searched with type 3. It is a TreeSet so that
	 * comparing it with StandIn.subjects ignores row order.
	 */
	private static final Set<String> KYOTO_TOKYO = new TreeSet<String>(Arrays.asList(EX + "Kyoto", EX + "Tokyo"));
	/**
	 * Started once in start and stopped in stop; every test in the class reads the same data from
	 * it.
	 */
	private static SparqlStandInServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = StandIn.start(null);
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/**
	 * Path "sparql" is the last factory case below, so this gives a VirtuosoAccessor.
	 */
	private static SparqlAccessor plain() {
		return SparqlAccessorFactory.createSparqlAccessor(setting(server, "sparql"));
	}

	@Test
	public void factoryPicksEachEndpointsAccessorWhichReadsItsAnswer() throws Exception {
		// Each pair is an endpoint path and the class the factory must choose for it. All paths
		// reach the same server and data, so every accessor must also parse the answer into Kyoto
		// and Tokyo.
		Object[][] cases = { { "wordnet/sparql", WordnetAccessor.class },
				{ "lod.ac/sparql", LodacAccessor.class }, { "socia/sparql", SociaAccessor.class },
				{ "SparqlEPCU/sparql", EpcuAccessor.class },
				{ "wikipediaontology/sparql", WikipediaontologyAccessor.class },
				{ "fukushima.archive-disasters.jp/sparql", FukushimaAccessor.class },
				{ "sparql", VirtuosoAccessor.class } };
		for (Object[] c : cases) {
			SparqlAccessor sa = SparqlAccessorFactory.createSparqlAccessor(setting(server, (String) c[0]));
			assertEquals(c[1], sa.getClass());
			// The findSubject arguments are the word, the full-match flag, the limit, the offset,
			// the search type and the property list.
			assertEquals(KYOTO_TOKYO, subjects(sa.findSubject("京", false, null, null, 3, null)));
		}
		// With the editable flag set, both factory overloads, with and without a listener, must
		// give AllegroAccessor for this path.
		EndpointSettings editable = setting(server, "repositories/r");
		editable.setEditable(true);
		assertEquals(AllegroAccessor.class, SparqlAccessorFactory.createSparqlAccessor(editable).getClass());
		assertEquals(AllegroAccessor.class, SparqlAccessorFactory.createSparqlAccessor(editable, null).getClass());
		assertEquals(KYOTO_TOKYO, subjects(SparqlAccessorFactory.createSparqlAccessor(editable)
				.findSubject("京", false, null, null, 3, null)));
	}

	@Test
	public void customSettingReadsEveryResultTypeInFull() throws Exception {
		// The index doubles as the result type number, so 0 is xml, 1 json, 2 sse and 3 tsv, and
		// the option asks the server for that same format.
		String[] formats = { "xml", "json", "sse", "tsv" };
		for (int type = 0; type < formats.length; type++) {
			EndpointSettings setting = setting(server, "custom");
			// With custom parameters on, the factory must give CustomSparqlAccessor, which sends
			// the query under the key "q" with the option appended.
			setting.setUseCustomParam(true);
			setting.setQueryKey("q");
			setting.setOption("format=" + formats[type]);
			setting.setResultType(type);
			SparqlAccessor sa = SparqlAccessorFactory.createSparqlAccessor(setting);
			assertEquals(CustomSparqlAccessor.class, sa.getClass());
			// a page of 100 rows is more than the connection buffers
			SparqlResultSet page = sa.findSubject("item", false, 100, 0, 3, null);
			// The format is the assertion message, so a failure names the parser that lost rows.
			assertEquals(formats[type], 100, page.getDefaultResult().size());
			assertTrue(page.isHasNext());
		}
	}

	@Test
	public void findSubjectMatchesByType() throws Exception {
		SparqlAccessor sa = plain();
		// Type 1 matches the subject URI: "Tokyo" as a part finds ex:Tokyo.
		assertEquals(Collections.singleton(EX + "Tokyo"), subjects(sa.findSubject("Tokyo", false, null, null, 1, null)));
		// As a full match the bare word is not the whole URI, so nothing is found; the full URI on
		// the next line is.
		assertEquals(0, sa.findSubject("Tokyo", true, null, null, 1, null).getDefaultResult().size());
		assertEquals(Collections.singleton(EX + "Tokyo"), subjects(sa.findSubject(EX + "Tokyo", true, null, null, 1, null)));
		// literal objects only: the items' exo:country ex:Japan is no match
		assertEquals(Collections.singleton(EX + "Japan"), subjects(sa.findSubject("Japan", false, null, null, 2, null)));
		// Type 2 with a full match finds Tokyo by one of its labels.
		assertEquals(Collections.singleton(EX + "Tokyo"), subjects(sa.findSubject("東京", true, null, null, 2, null)));
		// Type 3 without a property list does not reach Kyoto's comment; listing the comment
		// property on the next line finds it.
		assertEquals(0, sa.findSubject("古都", true, null, null, 3, null).getDefaultResult().size());
		assertEquals(Collections.singleton(EX + "Kyoto"), subjects(sa.findSubject("古都", true, null, null, 3,
				new String[] { "http://example.org/ontology/comment" })));
		// Type 0 finds Osaka by its own word and an item by its name.
		assertEquals(Collections.singleton(EX + "Osaka"), subjects(sa.findSubject("Osaka", false, null, null, 0, null)));
		assertEquals(Collections.singleton(EX + "item001"), subjects(sa.findSubject("item001", false, null, null, 0, null)));
		// the word is a literal, not query text
		assertEquals(0, sa.findSubject("x\") || true || (\"", false, null, null, 0, null).getDefaultResult().size());
	}

	@Test
	public void limitPagesWithHasNext() throws Exception {
		SparqlAccessor sa = plain();
		// The 120 items split into pages: offset 0 gives 100 rows with a next page, and offset 100
		// gives the last 20 with none. The set of 120 distinct subjects shows the pages don't
		// overlap.
		SparqlResultSet first = sa.findSubject("item", false, 100, 0, 3, null);
		SparqlResultSet rest = sa.findSubject("item", false, 100, 100, 3, null);
		assertEquals(100, first.getDefaultResult().size());
		assertTrue(first.isHasNext());
		assertEquals(20, rest.getDefaultResult().size());
		assertFalse(rest.isHasNext());
		Set<String> all = subjects(first);
		all.addAll(subjects(rest));
		assertEquals(120, all.size());
		// An empty result still comes with isHasNext false, even though a limit is set.
		SparqlResultSet none = sa.findSubject("no such word", false, 10, 0, 0, null);
		assertEquals(0, none.getDefaultResult().size());
		assertFalse(none.isHasNext());
	}

	@Test
	public void triplesAndPropertiesComeAsThePanelsReadThem() throws Exception {
		SparqlAccessor sa = plain();
		List<Map<String, RDFNode>> triples = sa.findTripleFromSubject(EX + "Tokyo");
		// Tokyo has four triples. Each row maps only "p" and then "o", in that order, which the
		// expected key list also checks.
		assertEquals(4, triples.size());
		assertEquals(Arrays.asList("p", "o"), new ArrayList<String>(triples.get(0).keySet()));
		Set<String> keys = new TreeSet<String>();
		// Keys are gathered over all rows, so together they must be exactly the five predicates
		// the sample data uses.
		for (Map<String, RDFNode> row : sa.findPropertyList()) {
			keys.addAll(row.keySet());
		}
		assertEquals(new TreeSet<String>(Arrays.asList("http://www.w3.org/2000/01/rdf-schema#label",
				"http://example.org/ontology/capital", "http://example.org/ontology/country",
				"http://example.org/ontology/population", "http://example.org/ontology/comment")), keys);
	}

	@Test
	public void conditionsJoinFromLeftToRight() throws Exception {
		SparqlAccessor sa = plain();
		String label = "http://www.w3.org/2000/01/rdf-schema#label";
		// Only Osaka has a population containing "8800" together with one of the two labels, so
		// the three conditions read left to right give just Osaka. If "and" were applied before
		// "or", Tokyo would come back as well.
		String query = sa.getQuery(Arrays.asList(new FindCondition(label, "Tokyo", "full", "and"),
				new FindCondition(label, "大阪", "full", "or"),
				new FindCondition("http://example.org/ontology/population", "8800", "part", "and")),
				new ArrayList<String>(), null, null, null);
		// getQuery only builds the text; executeQuery runs it, and the rows are wrapped in a
		// SparqlResultSet so that subjects can read them.
		assertEquals(Collections.singleton(EX + "Osaka"), subjects(new SparqlResultSet(sa.executeQuery(query))));
		// no predicate: the property list; no type: the given match
		query = sa.getQuery(Arrays.asList(new FindCondition("", "古", null, null)),
				Arrays.asList("http://example.org/ontology/comment"), null, null, false);
		assertEquals(Collections.singleton(EX + "Kyoto"), subjects(new SparqlResultSet(sa.executeQuery(query))));
		// A lone double quote as the value must still give a query that runs and returns no rows,
		// not an error.
		query = sa.getQuery(Arrays.asList(new FindCondition(label, "\"", "part", "and")), new ArrayList<String>(), 5, 0, null);
		assertEquals(0, sa.executeQuery(query).size());
	}

	@Test
	public void threadedFormsTellTheQueryAndReachTheListener() throws Exception {
		// The listener appends every query it is told of, in order, so index 0 is the first
		// search's query.
		final List<String> queries = new ArrayList<String>();
		// The overload that takes a listener returns a ThreadedSparqlAccessor, whose calls deliver
		// their result to a SparqlResultListener.
		ThreadedSparqlAccessor sa = SparqlAccessorFactory.createSparqlAccessor(setting(server, "sparql"),
				new SparqlQueryListener() {
					@Override
					public void sparqlExecuted(String query) {
						queries.add(query);
					}
				});
		// One Waiter serves every call. Its queue holds one item, so each result must be taken
		// before the next call delivers.
		StandIn.Waiter waiter = new StandIn.Waiter();
		// The call itself returns true, and the result arrives at the waiter later.
		assertTrue(sa.findSubject("京", false, null, null, 3, null, waiter));
		assertEquals(KYOTO_TOKYO, subjects((SparqlResultSet) waiter.take()));
		// The query passed to the listener must hold the word as a quoted literal.
		assertTrue(queries.get(0).contains("\"京\""));
		sa.executeQuery("SELECT ?o WHERE { <" + EX + "Kyoto> <http://example.org/ontology/comment> ?o }", waiter);
		assertEquals("古都", ((SparqlResultSet) waiter.take()).getDefaultResult().get(0).get("o").asLiteral().getString());
		sa.findTripleFromSubject(EX + "Osaka", waiter);
		assertEquals(4, ((SparqlResultSet) waiter.take()).getDefaultResult().size());
		sa.findPropertyList(waiter);
		assertEquals(5, ((SparqlResultSet) waiter.take()).getDefaultResult().size());
		// A malformed query doesn't throw here: the failure reaches the waiter's uncaughtException
		// as a RuntimeException.
		sa.executeQuery("SELECT WHERE", waiter);
		assertTrue(waiter.take() instanceof RuntimeException);
	}
}
