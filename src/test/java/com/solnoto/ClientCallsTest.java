/*
 * Checks repository client classes against a StandIn server and in memory. An update sent through
 * a repository connection must be visible to a PlainSparqlAccessor reading the same repository,
 * and a malformed one must fail. N-Quads written and parsed back must equal the original
 * statements, graphs included. A capability flag is also checked.
 */
package com.solnoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.solnoto.agraph.jena.AGCapabilities;
import com.solnoto.agraph.repository.AGCatalog;
import com.solnoto.agraph.repository.AGRepositoryConnection;
import com.solnoto.agraph.repository.AGUpdate;
import com.solnoto.openrdf.rio.nquads.NQuadsParserFactory;
import com.solnoto.openrdf.rio.nquads.NQuadsWriterFactory;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import jp.ac.calneria.sanken.sparql.EndpointSettings;
import jp.ac.calneria.sanken.sparql.PlainSparqlAccessor;
import jp.ac.calneria.sanken.sparql.StandIn;

import org.junit.Test;
import org.openrdf.model.Statement;
import org.openrdf.model.ValueFactory;
import org.openrdf.model.impl.ValueFactoryImpl;
import org.openrdf.query.QueryLanguage;
import org.openrdf.query.UpdateExecutionException;
import org.openrdf.rio.RDFParser;
import org.openrdf.rio.RDFWriter;
import org.openrdf.rio.helpers.StatementCollector;

import standin.SparqlStandInServer;

public class ClientCallsTest {

	@Test
	public void updateRunsThroughTheRepositoryConnection() throws Exception {
		SparqlStandInServer server = StandIn.start(null);
		try {
			// Repository "r" is opened under the server root; the accessor below uses
			// "repositories/r", so both must reach the same store.
			AGRepositoryConnection con = new AGCatalog(StandIn.url(server, ""), "", "").openRepository("r").getConnection();
			new AGUpdate(con, QueryLanguage.SPARQL, "INSERT DATA { <http://x.example/a> <http://x.example/b> \"c\" }", null).execute();
			EndpointSettings setting = StandIn.setting(server, "repositories/r");
			// The single inserted triple must be the only one found for its subject.
			assertEquals(1, new PlainSparqlAccessor(setting).findTripleFromSubject("http://x.example/a").size());
			try {
				// The closing brace is missing, so execute must throw UpdateExecutionException;
				// getting past it fails the test.
				new AGUpdate(con, QueryLanguage.SPARQL, "INSERT DATA { <http://x.example/a>", null).execute();
				throw new AssertionError("a malformed update ran");
			} catch (UpdateExecutionException expected) {
				// expected
			}
		} finally {
			server.stop();
		}
	}

	@Test
	public void quadsWrittenAreParsedBack() throws Exception {
		ValueFactory vf = ValueFactoryImpl.getInstance();
		List<Statement> quads = new ArrayList<Statement>();
		// One language-tagged literal object and one URI object, each in its own graph, so the
		// round trip checks both object kinds and the graph.
		quads.add(vf.createStatement(vf.createURI("http://x.example/s"), vf.createURI("http://x.example/p"),
				vf.createLiteral("東京", "ja"), vf.createURI("http://x.example/g1")));
		quads.add(vf.createStatement(vf.createURI("http://x.example/s"), vf.createURI("http://x.example/p"),
				vf.createURI("http://x.example/o"), vf.createURI("http://x.example/g2")));
		StringWriter out = new StringWriter();
		RDFWriter writer = new NQuadsWriterFactory().getWriter(out);
		writer.startRDF();
		for (Statement quad : quads) {
			writer.handleStatement(quad);
		}
		writer.endRDF();
		RDFParser parser = new NQuadsParserFactory().getParser();
		StatementCollector collector = new StatementCollector();
		parser.setRDFHandler(collector);
		// The base URI would only matter for relative IRIs; all IRIs here are absolute.
		parser.parse(new StringReader(out.toString()), "http://x.example/");
		// Compared as lists, so the order of the statements as written must survive the round
		// trip.
		assertEquals(quads, new ArrayList<Statement>(collector.getStatements()));
		// Parser and writer must report the same RDF format.
		assertEquals(new NQuadsWriterFactory().getRDFFormat(), parser.getRDFFormat());
		assertFalse(new AGCapabilities().handlesLiteralTyping());
	}
}
