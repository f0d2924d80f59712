/*
 * Builds the SPARQL tab as a vertical split, with a query text area and a Run button on top and a
 * read-only result table below, each component made by its getter on first call. Pressing Run
 * locks the inputs through setProcessing and asks SparqlAccessorFactory for an accessor on the
 * setting of the parent form's current endpoint. It then runs the typed text: the query listener
 * stamps fromDate and logs the query, and the result listener logs the elapsed time, unlocks the
 * inputs and loads the rows. The parent form is told of every change of processing state and of
 * every result, so its own controls follow this panel.
 */
package jp.ac.calneria.sanken.sparql.gui;

import com.hp.hpl.jena.rdf.model.RDFNode;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

import jp.ac.calneria.sanken.sparql.EndpointSettingsManager;
import jp.ac.calneria.sanken.sparql.SparqlAccessorFactory;
import jp.ac.calneria.sanken.sparql.SparqlQueryListener;
import jp.ac.calneria.sanken.sparql.SparqlResultListener;
import jp.ac.calneria.sanken.sparql.SparqlResultSet;

/**
 * The SPARQL tab: a typed query runs on the current endpoint, its rows fill the table.
 */
public class SparqlSearchPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JSplitPane mainSplitPane = null;

	private JPanel queryPanel = null;

	private JTextArea queryTextArea = null;

	private JButton runQueryButton = null;

	private JTable resultTable = null;

	private SparqlAccessorForm parent;

	/**
	 * Written by the query listener when the accessor reports the query, and read by the result
	 * listener to log the elapsed time, so both callbacks of one run share it.
	 */
	private Date fromDate;

	public SparqlSearchPanel(SparqlAccessorForm parent) {
		super();
		initialize();
		// initialize() only builds components; parent is used by the listeners later.
		this.parent = parent;
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setLayout(new BorderLayout());
		this.add(getMainSplitPane(), BorderLayout.CENTER);
	}

	/**
	 * This method initializes mainSplitPane
	 * 
	 * @return javax.swing.JSplitPane
	 */
	private JSplitPane getMainSplitPane() {
		if (mainSplitPane == null) {
			// The query panel goes on top and the scrolled table below, with the divider 150
			// pixels from the top.
			mainSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, getQueryPanel(), new JScrollPane(getResultTable()));
			mainSplitPane.setDividerLocation(150);
		}
		return mainSplitPane;
	}

	/**
	 * This method initializes queryPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getQueryPanel() {
		if (queryPanel == null) {
			queryPanel = new JPanel();
			queryPanel.setLayout(new BorderLayout());
			queryPanel.add(new JScrollPane(getQueryTextArea()), BorderLayout.CENTER);
			queryPanel.add(getRunQueryButton(), BorderLayout.EAST);
		}
		return queryPanel;
	}

	/**
	 * This method initializes queryTextArea
	 * 
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getQueryTextArea() {
		if (queryTextArea == null) {
			// The query shown at first matches any triple and returns at most 100 rows.
			queryTextArea = new JTextArea("SELECT * WHERE {\n  ?s ?p ?o\n}\nLIMIT 100");
		}
		return queryTextArea;
	}

	/**
	 * This method initializes runQueryButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getRunQueryButton() {
		if (runQueryButton == null) {
			runQueryButton = new JButton("Run");
			runQueryButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					doQuery();
				}
			});
		}
		return runQueryButton;
	}

	/**
	 * This method initializes resultTable
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getResultTable() {
		if (resultTable == null) {
			resultTable = new JTable();
			// DefaultTableModel reports every column as Object, so removing the Object editor
			// leaves no cell editable.
			resultTable.setDefaultEditor(Object.class, null);
		}
		return resultTable;
	}

	/**
	 * Runs the query on the endpoint selected now, on a thread.
	 */
	private void doQuery() {
		// Locking first keeps a second Run from starting while this query is still running.
		setProcessing(true);
		// The endpoint is read from the parent form at click time, so a change of endpoint applies
		// to the next run.
		SparqlAccessorFactory.createSparqlAccessor(EndpointSettingsManager.instance.getSetting(parent.getCurrentEndPoint()),
				new SparqlQueryListener() {
					public void sparqlExecuted(String query) {
						fromDate = new Date();
						parent.addLogText("----------------");
						parent.addLogText(query);
					}
				}).executeQuery(getQueryTextArea().getText(), new SparqlResultListener() {
					public void resultReceived(SparqlResultSet result) {
						// The elapsed time is now minus fromDate: a query stamped at 1000 ms and
						// answered at 1350 ms logs "result:350 ms".
						parent.addLogText("---------------- result:" + (new Date().getTime() - fromDate.getTime()) + " ms");
						// setProcessing disables Save Result, and setResults enables it again.
						setProcessing(false);
						setResults(result);
					}

					// Failures of the query thread arrive here. Only the error dialog and the
					// unlocking happen, so the table keeps the rows of the previous run.
					public void uncaughtException(Thread t, Throwable e) {
						JOptionPane.showMessageDialog(parent, "Execute error:" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
						setProcessing(false);
					}
				});
	}

	/**
	 * Columns come from the first row's variables; an empty result clears the table.
	 */
	private void setResults(SparqlResultSet result) {
		List<Map<String, RDFNode>> list = result.getDefaultResult();
		DefaultTableModel tableModel = new DefaultTableModel();
		if (list != null && list.size() > 0) {
			// Columns follow the key order of the first row only: if the first row has s and p and
			// a later row has s and o, that row shows s, a null cell under p, and its o is
			// dropped.
			List<String> clm = new ArrayList<String>(list.get(0).keySet());
			tableModel = new DefaultTableModel(clm.toArray(new String[0]), 0);
			for (Map<String, RDFNode> r : list) {
				List<Object> row = new ArrayList<Object>();
				for (String key : clm) {
					row.add(r.get(key));
				}
				tableModel.addRow(row.toArray(new Object[0]));
			}
		}
		// The model is always replaced, so an empty or null result leaves a table with no columns
		// and no rows.
		getResultTable().setModel(tableModel);
		// The parent receives the whole result set, empty ones included.
		parent.setResults(result);
	}

	/**
	 * Runs on both the start and the end of a query; true locks the button and text area, false
	 * unlocks them, and the parent mirrors the same state.
	 */
	private void setProcessing(boolean processing) {
		getRunQueryButton().setEnabled(!processing);
		getQueryTextArea().setEnabled(!processing);
		parent.setProcessing(processing);
	}
}
