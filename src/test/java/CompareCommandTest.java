/*
 * Runs the command-line entry Compare.main. One test searches two servers and checks the CSV's
 * header, rows and row count. The other checks that a run without an output file writes nothing.
 */
import static org.junit.Assert.assertEquals;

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

public class CompareCommandTest {
	private static final Charset SJIS = Charset.forName("SJIS");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void wordsAreSearchedOnEveryEndpoint() throws Exception {
		SparqlStandInServer sample = StandIn.start(null);
		// The second server holds only one Japanese-labelled triple, so its column differs from
		// the first.
		SparqlStandInServer other = StandIn.start("<http://b.example/tokyo> rdfs:label \"東京\"@ja .\n");
		try {
			File endpoints = folder.newFile("endpoints.txt");
			// The empty middle line checks that blank endpoint lines are skipped: the header must
			// name two endpoints.
			Files.write(endpoints.toPath(), Arrays.asList(StandIn.url(sample, "lod.ac/sparql"), "",
					StandIn.url(other, "sparql")), StandardCharsets.UTF_8);
			File words = folder.newFile("words.csv");
			// "首都" is in the second column and must not be searched.
			Files.write(words.toPath(), Arrays.asList("東京,首都", "item 00", "nothing"), SJIS);
			// The "out" folder does not exist yet; the run must create it.
			File out = new File(folder.getRoot(), "out/result.csv");

			Compare.main(new String[] { "-e", endpoints.getPath(), "-i", words.getPath(), "-o", out.getPath(), "-t", "l", "-p" });

			List<String> lines = Files.readAllLines(out.toPath(), SJIS);
			assertEquals("," + StandIn.url(sample, "lod.ac/sparql") + "," + StandIn.url(other, "sparql") + ",", lines.get(0));
			assertEquals("東京,http://example.org/resource/Tokyo,http://b.example/tokyo,", lines.get(1));
			// The subjects in the first endpoint's cell for "item 00" are counted by splitting on
			// "<>".
			assertEquals(9, lines.get(2).split(",")[1].split("<>").length);
			// A word with no hits still gets one empty cell per endpoint, each followed by a
			// separator.
			assertEquals("nothing,,,", lines.get(3));
			assertEquals(4, lines.size());
		} finally {
			sample.stop();
			other.stop();
		}
	}

	@Test
	public void missingOutputPrintsUsageAndWritesNothing() throws Exception {
		File words = folder.newFile("words.csv");
		Compare.main(new String[] { "-e", "endpoints.txt", "-i", words.getPath(), "-t", "s" });
		// The folder must still hold only the word file: no output file and no "out" folder.
		assertEquals(Arrays.asList("words.csv"), Arrays.asList(folder.getRoot().list()));
	}
}
