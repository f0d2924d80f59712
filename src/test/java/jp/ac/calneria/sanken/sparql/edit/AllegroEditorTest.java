/*
 * Drives AllegroEditor against a SparqlStandInServer at path repositories/demo. Triples are added,
 * edited and deleted through the editor's Model resources, then read back with the AllegroAccessor
 * that the factory made for the same setting. A second test points the editor at a port where
 * nothing listens and expects add to return false rather than throw.
 */
package jp.ac.calneria.sanken.sparql.edit;

import static jp.ac.calneria.sanken.sparql.StandIn.EX;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;

import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.ac.calneria.sanken.sparql.AllegroAccessor;
import jp.ac.calneria.sanken.sparql.EndpointSettings;
import jp.ac.calneria.sanken.sparql.SparqlAccessorFactory;
import jp.ac.calneria.sanken.sparql.StandIn;

import org.junit.Test;

import standin.SparqlStandInServer;

public class AllegroEditorTest {

	/**
	 * Each triple becomes a "p o" string, so checks can compare it with a property and node
	 * printed the same way. The set ignores order.
	 */
	private static Set<String> triples(AllegroAccessor accessor, Resource s) throws Exception {
		Set<String> ret = new HashSet<String>();
		for (Map<String, RDFNode> row : accessor.findTripleFromSubject(s.getURI())) {
			ret.add(row.get("p") + " " + row.get("o"));
		}
		return ret;
	}

	@Test
	public void addEditAndDeleteChangeTheRepository() throws Exception {
		SparqlStandInServer server = StandIn.start(null);
		try {
			EndpointSettings setting = StandIn.setting(server, "repositories/demo");
			setting.setEditable(true);
			AllegroAccessor accessor = (AllegroAccessor) SparqlAccessorFactory.createSparqlAccessor(setting);
			// The editor gets the accessor, the server's root URL, the repository name and a user
			// and password.
			AllegroEditor editor = new AllegroEditor(accessor, StandIn.url(server, ""), "demo", "me", "pw");
			Model model = editor.getModel();
			Resource nagoya = model.createResource(EX + "Nagoya");
			Property label = model.createProperty("http://www.w3.org/2000/01/rdf-schema#label");
			Property country = model.createProperty("http://example.org/ontology/country");
			Resource japan = model.createResource(EX + "Japan");

			assertTrue(editor.add(nagoya, country, japan));
			// The next add comes after close, so the editor must still work once closed.
			editor.close();
			assertTrue(editor.add(nagoya, label, model.createLiteral("名古屋", "ja")));
			// Nagoya now has the country triple and the label triple.
			assertEquals(2, triples(accessor, nagoya).size());
			// the quotes must travel escaped in the update
			RDFNode quoted = model.createLiteral("Nagoya \"city\"", "en");
			// edit takes the old subject, property and object and then the new ones, replacing the
			// label literal.
			assertTrue(editor.edit(nagoya, label, model.createLiteral("名古屋", "ja"), nagoya, label, quoted));
			// The expected string is built the same way as in triples, from the property and the
			// literal with its quotes.
			assertTrue(triples(accessor, nagoya).contains(label + " " + quoted));
			assertTrue(editor.delete(nagoya, country, japan));
			// Deleting the country triple leaves only the edited label.
			assertEquals(1, triples(accessor, nagoya).size());
			editor.close();
		} finally {
			server.stop();
		}
	}

	@Test
	public void changeFailsQuietlyWhenNothingListens() throws Exception {
		int port;
		// Opening and closing a socket on port 0 gives a port number where nothing listens
		// afterwards, so the editor's request is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		EndpointSettings setting = new EndpointSettings();
		setting.setEndpoint("http://localhost:" + port + "/sparql");
		AllegroEditor editor = new AllegroEditor(new AllegroAccessor(setting), "http://localhost:" + port, "demo", "", "");
		Model model = editor.getModel();
		// The failed connection comes back as false, with no exception.
		assertFalse(editor.add(model.createResource(EX + "a"), model.createProperty(EX + "b"), model.createLiteral("c")));
	}
}
