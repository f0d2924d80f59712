/*
 * Tests accessors over several endpoints. c1 and c2 both point to the small server with four "item
 * c" labels, and a points to the sample server. The tests check unpaged results per endpoint,
 * paging that runs through the endpoints in order and resumes at an offset, and subject lookups
 * chosen by namespace prefix.
 */
package jp.ac.calneria.sanken.sparql;

import static jp.ac.calneria.sanken.sparql.StandIn.EX;
import static jp.ac.calneria.sanken.sparql.StandIn.setting;
import static jp.ac.calneria.sanken.sparql.StandIn.subjects;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.SparqlStandInServer;

public class CrossSparqlAccessorTest {
	private static SparqlStandInServer sample;
	private static SparqlStandInServer small;
	private static EndpointSettings c1, c2, a;

	@BeforeClass
	public static void start() throws Exception {
		sample = StandIn.start(null);
		small = StandIn.start("<http://c.example/1> rdfs:label \"item c1\" .\n"
				+ "<http://c.example/2> rdfs:label \"item c2\" .\n"
				+ "<http://c.example/3> rdfs:label \"item c3\" .\n"
				+ "<http://c.example/4> rdfs:label \"item c4\" .\n");
		c1 = setting(small, "c1");
		c2 = setting(small, "c2");
		a = setting(sample, "a");
		// a gets two namespaces, one per line, and c2 gets one, while c1 gets none; the namespace
		// test relies on this.
		a.setNamespaces(EX + "\nhttp://example.org/other/");
		c2.setNamespaces("http://c.example/");
	}

	@AfterClass
	public static void stop() {
		sample.stop();
		small.stop();
	}

	@Test
	public void withoutLimitEveryEndpointGivesAllItsRows() throws Exception {
		// With null limit and offset there is no paging, so each endpoint returns all of its rows.
		SparqlResultSet result = SparqlAccessorFactory.createSparqlAccessor(Arrays.asList(c1, a))
				.findSubject("item", false, null, null, 3, null);
		assertEquals(4, result.getResult().get(c1.getEndpoint()).size());
		assertEquals(120, result.getResult().get(a.getEndpoint()).size());
		// The default result merges all endpoints: 4 + 120 = 124.
		assertEquals(124, result.getDefaultResult().size());
	}

	@Test(timeout = 30000)
	public void pagesRunAcrossEndpointsAndResume() throws Exception {
		SparqlAccessor sa = SparqlAccessorFactory.createSparqlAccessor(Arrays.asList(c1, c2, a));
		// A page of 10 is filled in endpoint order: 4 from c1, 4 from c2, then the remaining 2
		// from a.
		SparqlResultSet page = sa.findSubject("item", false, 10, 0, 3, null);
		assertEquals(4, page.getResult().get(c1.getEndpoint()).size());
		assertEquals(4, page.getResult().get(c2.getEndpoint()).size());
		assertEquals(2, page.getResult().get(a.getEndpoint()).size());
		assertTrue(page.isHasNext());
		int rows = page.getDefaultResult().size();
		// Pages are fetched until isHasNext is false; their total must be 4 + 4 + 120 = 128.
		for (int offset = 10; page.isHasNext(); offset += 10) {
			page = sa.findSubject("item", false, 10, offset, 3, null);
			rows += page.getDefaultResult().size();
		}
		assertEquals(128, rows);
		// the first endpoints have no row for this word
		assertEquals(10, sa.findSubject("item 1", false, 10, 0, 3, null).getDefaultResult().size());
		assertEquals(10, sa.findSubject("item 1", false, 10, 10, 3, null).getDefaultResult().size());
		// "item 1" has 21 rows in all, 10 + 10 + 1, so the third page holds one row and reports no
		// next page.
		SparqlResultSet third = sa.findSubject("item 1", false, 10, 20, 3, null);
		assertEquals(1, third.getDefaultResult().size());
		assertFalse(third.isHasNext());
	}

	@Test
	public void triplesComeFromTheEndpointsWhoseNamespacePrefixesTheSubject() throws Exception {
		ThreadedSparqlAccessor sa = SparqlAccessorFactory.createSparqlAccessor(Arrays.asList(c1, c2, a), null);
		// Subjects under EX must give four triples.
		List<?> tokyo = sa.findTripleFromSubject(EX + "Tokyo");
		assertEquals(4, tokyo.size());
		// Only one triple is expected, although c1 reads the same server's data.
		assertEquals(1, sa.findTripleFromSubject("http://c.example/1").size());
		// The listener form returns false when no endpoint's namespace prefixes the subject.
		assertFalse(sa.findTripleFromSubject("http://nowhere.example/x", new StandIn.Waiter()));
		StandIn.Waiter waiter = new StandIn.Waiter();
		// The listener form returns true and delivers its result through the waiter; the subjects
		// taken from it must number 4.
		assertTrue(sa.findSubject("item c", false, null, null, 3, null, waiter));
		assertEquals(4, subjects((SparqlResultSet) waiter.take()).size());
	}
}
