/*
 * Writes triples to an AllegroGraph repository and keeps the accessor used for reading it. add,
 * edit and delete each turn their nodes into a full-IRI triple and send one SPARQL update through
 * update. update opens the repository and connection from the catalog on first need and reuses
 * them until close. update and close are both synchronized, so a change and a close never overlap.
 * Failures are printed and reported as false, never thrown.
 */
package jp.ac.calneria.sanken.sparql.edit;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.shared.PrefixMapping;
import com.hp.hpl.jena.sparql.util.FmtUtils;
import com.solnoto.agraph.repository.AGCatalog;
import com.solnoto.agraph.repository.AGRepository;
import com.solnoto.agraph.repository.AGRepositoryConnection;

import jp.ac.calneria.sanken.sparql.AllegroAccessor;

import org.openrdf.query.QueryLanguage;

/**
 * AllegroGraphリポジトリのトリプルを編集するクラスです。<BR>
 * The repository is read through the AllegroAccessor and written with SPARQL updates (INSERT DATA,
 * DELETE DATA) through a connection to {@code <repositoryURL>/repositories/<repository>}. The
 * connection is opened when a change needs it, also after close().
 */
public class AllegroEditor {
	private final AllegroAccessor accessor;
	private final AGCatalog catalog;
	private final String repositoryID;
	/**
	 * Never written to the repository: nodes made from it are only turned into text for updates.
	 */
	private final Model model = ModelFactory.createDefaultModel();
	private AGRepository repository;
	private AGRepositoryConnection connection;

	public AllegroEditor(AllegroAccessor accessor, String repositoryURL, String repository,
			String user, String pass) {
		this.accessor = accessor;
		this.catalog = new AGCatalog(repositoryURL, user, pass);
		this.repositoryID = repository;
	}

	public AllegroAccessor getAccessor() {
		return accessor;
	}

	/**
	 * @return the model the nodes of a new triple are made with
	 */
	public Model getModel() {
		return model;
	}

	/**
	 * トリプルを追加します。
	 * @return whether the repository took the change
	 */
	public boolean add(RDFNode s, RDFNode p, RDFNode o) {
		return update("INSERT DATA { " + triple(s, p, o) + " }");
	}

	/**
	 * トリプルを置き換えます。
	 * @return whether the repository took the change
	 */
	public boolean edit(RDFNode s, RDFNode p, RDFNode o, RDFNode newS, RDFNode newP, RDFNode newO) {
		// One request holding two operations separated by ";": the old triple is deleted first,
		// then the new one is inserted. Under SPARQL Update, deleting an absent triple has no
		// effect, so edit may end up only adding.
		return update("DELETE DATA { " + triple(s, p, o) + " } ;\nINSERT DATA { " + triple(newS, newP, newO) + " }");
	}

	/**
	 * トリプルを削除します。
	 * @return whether the repository took the change
	 */
	public boolean delete(RDFNode s, RDFNode p, RDFNode o) {
		return update("DELETE DATA { " + triple(s, p, o) + " }");
	}

	/**
	 * 接続を閉じます。
	 */
	public synchronized void close() {
		if (connection != null) {
			try {
				connection.close();
				repository.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Clearing the connection makes the next update reopen both repository and connection;
			// it is cleared even when closing failed.
			connection = null;
		}
	}

	private synchronized boolean update(String update) {
		try {
			if (connection == null) {
				// Reached only with no connection, that is on first use or after close.
				repository = catalog.openRepository(repositoryID);
				connection = repository.getConnection();
			}
			connection.prepareUpdate(QueryLanguage.SPARQL, update).execute();
			return true;
		} catch (Exception e) {
			// A failure while opening or while running the update both end here. A connection that
			// was already opened is kept for the next call.
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The triple in full IRIs: no prefix is declared in the update.
	 */
	private static String triple(RDFNode s, RDFNode p, RDFNode o) {
		// An empty prefix mapping makes stringForNode write every URI in angle brackets instead of
		// as a prefixed name, because the update declares no prefixes.
		PrefixMapping none = PrefixMapping.Factory.create();
		return FmtUtils.stringForNode(s.asNode(), none) + " " + FmtUtils.stringForNode(p.asNode(), none)
				+ " " + FmtUtils.stringForNode(o.asNode(), none) + " .";
	}
}
