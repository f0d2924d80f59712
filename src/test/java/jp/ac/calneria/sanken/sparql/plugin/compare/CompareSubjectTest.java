/*
 * Runs CompareSubject against two SparqlStandInServer endpoints and checks the CSV it writes, then
 * checks that a Compare stopped before outputResult writes only a header. Each test waits on a
 * StandIn.Waiter until the run reports TRUE, and only then reads the output.
 */
package jp.ac.calneria.sanken.sparql.plugin.compare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import jp.ac.calneria.sanken.sparql.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.SparqlStandInServer;

public class CompareSubjectTest {
	/**
	 * Word CSVs are written and the result is read in this charset, so the Japanese cells
	 * round-trip.
	 */
	private static final Charset SJIS = Charset.forName("SJIS");
	private static final String LABEL = "http://www.w3.org/2000/01/rdf-schema#label";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void subjectsValuesAreWrittenPerEndpoint() throws Exception {
		SparqlStandInServer sample = StandIn.start(null);
		SparqlStandInServer other = StandIn.start("<http://b.example/tokyo> rdfs:label \"東京\"@ja .\n");
		try {
			String a = StandIn.url(sample, "sparql"), b = StandIn.url(other, "sparql");
			File properties = folder.newFile("endp_prop.txt");
			// Each line is an endpoint URL followed by the predicates to fetch for its subjects.
			Files.write(properties.toPath(), Arrays.asList(a + "," + LABEL + ",http://example.org/ontology/country",
					b + "," + LABEL), StandardCharsets.UTF_8);
			File csv = folder.newFile("resources.csv");
			// The empty last cell leaves Osaka with no subject on endpoint b.
			Files.write(csv.toPath(), Arrays.asList("label," + a + "," + b,
					"東京,http://example.org/resource/Tokyo,http://b.example/tokyo",
					"大阪,http://example.org/resource/Osaka,"), SJIS);
			File out = new File(folder.getRoot(), "out.csv");
			StandIn.Waiter waiter = new StandIn.Waiter();

			new CompareSubject(csv, properties).outputResult(out, waiter);

			assertEquals(Boolean.TRUE, waiter.take());
			List<String> lines = Files.readAllLines(out.toPath(), SJIS);
			// Each endpoint gets three columns (subject, predicate and values) with its URL over
			// the first, and every line ends in a trailing comma.
			assertEquals("," + a + ",,," + b + ",,,", lines.get(0));
			// Each value ends in @ and its language tag, and values are joined with <>. Their
			// order is not fixed, so either order passes.
			assertTrue(lines.contains("東京,http://example.org/resource/Tokyo," + LABEL + ",Tokyo@en<>東京@ja,"
					+ "http://b.example/tokyo," + LABEL + ",東京@ja,") || lines.contains("東京,http://example.org/resource/Tokyo,"
					+ LABEL + ",東京@ja<>Tokyo@en," + "http://b.example/tokyo," + LABEL + ",東京@ja,"));
			assertTrue(lines.contains("大阪,http://example.org/resource/Osaka,http://example.org/ontology/country,"
					+ "http://example.org/resource/Japan,,,,"));
			// The header, plus two rows per word, one for each predicate listed for endpoint a.
			assertEquals(5, lines.size());
		} finally {
			sample.stop();
			other.stop();
		}
	}

	@Test
	public void stoppedCompareWritesNoWord() throws Exception {
		File endpoints = folder.newFile("endpoints.txt");
		Files.write(endpoints.toPath(), Arrays.asList("http://localhost:1/sparql"), StandardCharsets.UTF_8);
		File words = folder.newFile("words.csv");
		Files.write(words.toPath(), Arrays.asList("東京"), SJIS);
		File out = new File(folder.getRoot(), "out.csv");
		Compare compare = new Compare(words, endpoints);
		compare.stop();
		StandIn.Waiter waiter = new StandIn.Waiter();
		compare.outputResult(1, true, out, waiter);
		assertEquals(Boolean.TRUE, waiter.take());
		assertEquals(Arrays.asList(",http://localhost:1/sparql,"), Files.readAllLines(out.toPath(), SJIS));
	}
}
