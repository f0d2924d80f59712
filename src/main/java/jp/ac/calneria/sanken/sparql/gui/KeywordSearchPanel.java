/*
 * Searches a SPARQL endpoint for resources matching a typed keyword, lists the matching subjects
 * in an upper list and shows the triples of a chosen subject in a lower table. doSearch copies the
 * word, match mode, find type and limit into fields, creates an accessor for the parent's current
 * endpoint and asks it for subjects; the result listener then fills the subject list. A double
 * click on a subject or a table cell fetches that value's triples and records it in a browse
 * history, which the arrow buttons walk. The processing flag disables the controls while a query
 * runs, and each listener clears it. Limit paging re-runs the stored search at offset limit *
 * page, and property names for the "Find Specific Object" dialog are fetched once per endpoint and
 * cached.
 */
package jp.ac.calneria.sanken.sparql.gui;

import com.hp.hpl.jena.rdf.model.RDFNode;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.DefaultTableModel;

import jp.ac.calneria.sanken.sparql.EndpointSettingsManager;
import jp.ac.calneria.sanken.sparql.SparqlAccessorFactory;
import jp.ac.calneria.sanken.sparql.SparqlQueryListener;
import jp.ac.calneria.sanken.sparql.SparqlResultListener;
import jp.ac.calneria.sanken.sparql.SparqlResultSet;
import jp.ac.calneria.sanken.sparql.ThreadedSparqlAccessor;
import jp.ac.calneria.sanken.util.EditableList;
import jp.ac.calneria.sanken.util.EditableListItem;
import jp.ac.calneria.sanken.util.StringUtil;

public class KeywordSearchPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JPanel keywordPanel = null;

	private JLabel keywordLabel = null;

	private JTextField keywordTextField = null;

	private JList subjectList = null;

	private JScrollPane subjectScrollPane = null;

	private JPanel centerPanel = null;

	private JPanel footerPanel = null;

	private JScrollPane resultListScrollPane = null;

	private JTable resultList = null;

	private JButton runQueryButton = null;

	private JSplitPane mainSplitPane = null;

	private JPanel optionPanel = null;

	private JPanel findTypePanel = null;

	private JRadioButton fullMatchRadioButton = null;

	private JRadioButton partMatchRadioButton = null;

	private JSeparator findSeparator = null;

	/**
	 * True from the start of a query until its listener reports back; doSearch and
	 * findSubjectTriple return early while it is set, so only one query runs from this panel at a
	 * time.
	 */
	private boolean processing = false;

	private JPanel headerPanel = null;

	private JPanel limitPanel = null;

	private JCheckBox limitEnableCheckBox = null;

	private JLabel limitLabel = null;

	private JComboBox limitComboBox = null;

	private JRadioButton findSubjectRadioButton = null;

	private JRadioButton findObjectRadioButton = null;

	private JRadioButton findAllRadioButton = null;

	private JRadioButton findLabelObjectRadioButton = null;

	/**
	 * Set by the query listener when a query is sent and read by the result listener to report the
	 * elapsed milliseconds.
	 */
	private Date fromDate;

	private JPanel movePanel = null;

	private JButton prevButton = null;

	private JButton nextButton = null;

	private JPanel limitMainPanel = null;

	private JButton limitPrevButton = null;

	private JButton limitNextButton = null;

	private SparqlAccessorForm parent;

	private DefaultListModel listModel;

	private DefaultTableModel tableModel;

	/**
	 * Replaced by doSearch on each keyword search; triple lookups and the limit paging buttons
	 * reuse it, so they go to the endpoint that was current at the last search.
	 */
	private ThreadedSparqlAccessor sa;

	/**
	 * Position in history of the subject being shown; initHistory sets it to -1, meaning nothing
	 * has been visited yet.
	 */
	private int historyIndex = 0;
	private List<String> history;
	/**
	 * The full subject list from the last keyword search or page, kept so that going back to the
	 * first history entry can show it again.
	 */
	private List<String> subjectHistoryList;

	/**
	 * The limit, page, word, match mode and find type of the last search; the paging buttons
	 * re-send these values, so changes to the controls after a search do not affect paging.
	 */
	private Integer limit = null;
	private int page = 0;
	private String word;
	private boolean fullMatch = false;
	private int type;

	/**
	 * Taken from the last result's isHasNext and used to enable the limit next button.
	 */
	private boolean hasLimitNext = false;
	private static final String DEFAULT_PROPERTY_TYPE = "http://www.w3.org/2000/01/rdf-schema#label";
	private PropertyDialog propDialog;
	/**
	 * Properties chosen in the property dialog; created lazily by getTargetPropertyListItem with
	 * the rdfs:label entry.
	 */
	private List<EditableListItem> targetObjectTypes;

	public KeywordSearchPanel(SparqlAccessorForm parent) {
		super();
		initialize();
		this.parent = parent;
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// The header holds the keyword row, the option row and the history arrows, and the split
		// pane holds the subject list above the result table.
		this.setSize(300, 200);
		this.setLayout(new BorderLayout());
		this.add(getHeaderPanel(), BorderLayout.NORTH);
		this.add(getMainSplitPane(), BorderLayout.CENTER);
	}

	/**
	 * This method initializes mainSplitPane
	 * 
	 * @return javax.swing.JSplitPane
	 */
	private JSplitPane getMainSplitPane() {
		if (mainSplitPane == null) {
			mainSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, getCenterPanel(), getFooterPanel());
			// Puts the divider 200 pixels down, giving the subject list the upper part.
			mainSplitPane.setDividerLocation(200);
		}
		return mainSplitPane;
	}

	/**
	 * This method initializes keywordPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getKeywordPanel() {
		if (keywordPanel == null) {
			keywordPanel = new JPanel();
			keywordPanel.setLayout(new BorderLayout());
			keywordLabel = new JLabel();
			keywordLabel.setText("Enter Keyword");
			keywordPanel.add(keywordLabel, BorderLayout.WEST);
			keywordPanel.add(getKeywordTextField(), java.awt.BorderLayout.CENTER);
			keywordPanel.add(getRunQueryButton(), BorderLayout.EAST);
		}
		return keywordPanel;
	}

	/**
	 * This method initializes optionPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getOptionPanel() {
		if (optionPanel == null) {
			optionPanel = new JPanel();
			optionPanel.setLayout(new BorderLayout());
			optionPanel.add(getFindTypePanel(), java.awt.BorderLayout.CENTER);
			optionPanel.add(getLimitPanel(), java.awt.BorderLayout.EAST);
		}
		return optionPanel;
	}

	/**
	 * This method initializes findTypePanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getFindTypePanel() {
		if (findTypePanel == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setHgap(10);
			flowLayout.setVgap(0);
			findTypePanel = new JPanel();
			findTypePanel.setLayout(flowLayout);
			findTypePanel.add(getFullMatchRadioButton(), null);
			findTypePanel.add(getPartMatchRadioButton(), null);
			findTypePanel.add(getFindSeparator(), null);
			findTypePanel.add(getFindAllRadioButton(), null);
			findTypePanel.add(getFindSubjectRadioButton(), null);
			findTypePanel.add(getFindObjectRadioButton(), null);
			findTypePanel.add(getFindLabelObjectRadioButton(), null);

			ButtonGroup bg = new ButtonGroup();
			bg.add(getFullMatchRadioButton());
			bg.add(getPartMatchRadioButton());
			// Full match is the default mode, so isFullMatch is true until the user picks Part
			// Match.
			getFullMatchRadioButton().setSelected(true);

			ButtonGroup bg2 = new ButtonGroup();
			bg2.add(getFindAllRadioButton());
			bg2.add(getFindSubjectRadioButton());
			bg2.add(getFindObjectRadioButton());
			bg2.add(getFindLabelObjectRadioButton());
			// Find Subject is the default, so getFindType returns 1 unless another option is
			// chosen.
			getFindSubjectRadioButton().setSelected(true);
		}
		return findTypePanel;
	}

	private boolean isFullMatch() {
		return getFullMatchRadioButton().isSelected();
	}

	/**
	 * Maps the selected option to the type code passed to findSubject: Find Subject 1, Find All
	 * Object 2, Find Specific Object 3, and anything else 0 (Find All is created disabled).
	 */
	private int getFindType() {
		if (getFindSubjectRadioButton().isSelected()) {
			return 1;
		}else if (getFindObjectRadioButton().isSelected()) {
			return 2;
		}else if (getFindLabelObjectRadioButton().isSelected()) {
			return 3;
		}else {
			return 0;
		}
	}

	/**
	 * This method initializes fullMatchRadioButton
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getFullMatchRadioButton() {
		if (fullMatchRadioButton == null) {
			fullMatchRadioButton = new JRadioButton("Full Match");
		}
		return fullMatchRadioButton;
	}

	/**
	 * This method initializes partMatchRadioButton
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getPartMatchRadioButton() {
		if (partMatchRadioButton == null) {
			partMatchRadioButton = new JRadioButton("Part Match");
		}
		return partMatchRadioButton;
	}

	/**
	 * This method initializes findSeparator
	 * 
	 * @return javax.swing.JSeparator
	 */
	private JSeparator getFindSeparator() {
		if (findSeparator == null) {
			findSeparator = new JSeparator(JSeparator.VERTICAL);
			findSeparator.setPreferredSize(new Dimension(5, 20));
		}
		return findSeparator;
	}

	/**
	 * This method initializes keywordTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getKeywordTextField() {
		if (keywordTextField == null) {
			keywordTextField = new JTextField();
			// Enter in the field starts the same search as the Find button; doSearch ignores it
			// while a query is running.
			keywordTextField.addKeyListener(new java.awt.event.KeyAdapter() {
				public void keyTyped(java.awt.event.KeyEvent e) {
					if (e.getKeyChar() == '\n') {
						doSearch();
					}
				}

			});

		}
		return keywordTextField;
	}

	private String getFindWord() {
		return getKeywordTextField().getText();
	}

	/**
	 * this method initializes subjectList
	 * 
	 * @return javax.swing.JList
	 */
	private JList getSubjectList() {
		if (subjectList == null) {
			subjectList = new JList();

			// Double-clicking fetches the triples of the clicked subject without changing the
			// list, so the other subjects stay visible; a right click opens the browse or search
			// popup for that item.
			subjectList.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) {
					// The item under the pointer: a right click does not select, so the selection
					// may be another item or none.
					int index = getSubjectList().locationToIndex(e.getPoint());
					if (index < 0) {
						return;
					}
					Object value = getSubjectList().getModel().getElementAt(index);
					String subject = value.toString();
					// The subject is only recorded when the lookup actually started;
					// findSubjectTriple returns false while busy, which leaves history unchanged.
					if (e.getClickCount() >= 2) {
						if (findSubjectTriple(subject)) {
							addHistory(subject);
						}
					}

					if (SwingUtilities.isRightMouseButton(e)) {
						awakePopupIfHtml(value, e.getLocationOnScreen());
					}
				}
			});
		}
		return subjectList;
	}

	/**
	 * Used for triple lookups: it clears the busy state first, then fills the table and forwards
	 * the result to the parent through setResults.
	 */
	private SparqlResultListener createSubjectTripleListener() {
		return new SparqlResultListener() {
			public void resultReceived(SparqlResultSet result) {
				setProcessing(false);
				setResults(result);
			}

			public void uncaughtException(Thread t, Throwable e) {
				JOptionPane.showMessageDialog(parent, "Execute error:" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				setProcessing(false);
			}
		};
	}

	/**
	 * Shows a single value; subjectHistoryList is left alone, so going back to the first history
	 * entry can still restore the keyword results.
	 */
	private void setSubjectList(String obj) {
		listModel = new DefaultListModel();
		listModel.addElement(obj);
		getSubjectList().setModel(listModel);
	}

	/**
	 * Keeps the list itself in subjectHistoryList as well as copying its items into a new model.
	 */
	private void setSubjectList(List<String> list) {
		subjectHistoryList = list;
		listModel = new DefaultListModel();
		for (String item : list) {
			listModel.addElement(item);
		}
		getSubjectList().setModel(listModel);
	}

	/**
	 * This method initializes subjectScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getSubjectScrollPane() {
		if (subjectScrollPane == null) {
			subjectScrollPane = new JScrollPane(getSubjectList());
		}
		return subjectScrollPane;
	}

	/**
	 * This method initializes centerPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getCenterPanel() {
		if (centerPanel == null) {
			centerPanel = new JPanel();
			centerPanel.setLayout(new BorderLayout());
			centerPanel.add(getSubjectScrollPane(), BorderLayout.CENTER);
		}
		return centerPanel;
	}

	/**
	 * This method initializes footerPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getFooterPanel() {
		if (footerPanel == null) {
			footerPanel = new JPanel();
			footerPanel.setLayout(new BorderLayout());
			footerPanel.add(getResultListScrollPane(), BorderLayout.CENTER);
		}
		return footerPanel;
	}

	/**
	 * This method initializes resultListScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getResultListScrollPane() {
		if (resultListScrollPane == null) {
			resultListScrollPane = new JScrollPane(getResultList());
		}
		return resultListScrollPane;
	}

	/**
	 * This method initializes resultList
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getResultList() {
		if (resultList == null) {
			// The tooltip shows the cell under the pointer, split and wrapped as HTML by
			// StringUtil, or an empty string for an empty cell.
			resultList = new JTable() {

				private static final long serialVersionUID = 2013472265872397926L;

				@Override
				public String getToolTipText(MouseEvent e) {
					Object cell = getModel().getValueAt(rowAtPoint(e.getPoint()), columnAtPoint(e.getPoint()));
					return cell == null ? "" : StringUtil.makeHtmlString(StringUtil.splitString(cell.toString()));
				}
			};
			// Without a default editor for Object columns the cells cannot be edited, so a double
			// click goes to the mouse listener below instead of starting an edit.
			resultList.setDefaultEditor(Object.class, null);
			resultList.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) {
					// The row under the pointer: a right click does not select, so the selection may
					// be another row or none.
					int index = resultList.rowAtPoint(e.getPoint());
					if (index < 0) {
						return;
					}
					// Column 1 of the clicked row is the value that is followed; setResults orders
					// the columns by the key order of the first result row.
					Object value = resultList.getValueAt(index, 1);
					String text = value.toString();
					if (e.getClickCount() >= 2) {
						// Unlike a click in the subject list, this replaces the list with the
						// clicked value before its triples are fetched.
						setSubjectList(text);
						if (findSubjectTriple(text)) {
							addHistory(text);
						}
					}

					if (SwingUtilities.isRightMouseButton(e)) {
						awakePopupIfHtml(value, e.getLocationOnScreen());
					}
				}
			});
		}
		return resultList;
	}

	/**
	 * A null or empty result only clears the table, and the parent is not told about it; otherwise
	 * the columns come from the keys of the first row.
	 */
	private void setResults(SparqlResultSet result) {
		if (result == null || result.getDefaultResult() == null || result.getDefaultResult().size() == 0) {
			tableModel = new DefaultTableModel();
			getResultList().setModel(tableModel);
			return;
		}
		List<Map<String, RDFNode>> list = result.getDefaultResult();
		Map<String, RDFNode> columns = list.get(0);
		List<String> clm = new ArrayList<String>();
		// The first row fixes the columns; for example, if the keys of the first row are p and o,
		// the table gets two columns, and a later row with no o has null in that cell, shown with
		// an empty tooltip.
		for (String key : columns.keySet()) {
			clm.add(key);
		}
		tableModel = new DefaultTableModel(clm.toArray(new String[0]), 0);

		for (Map<String, RDFNode> r : list) {
			List<Object> row = new ArrayList<Object>();
			for (String key : clm) {
				RDFNode node = r.get(key);
				// Cells hold the RDFNode itself, so awakePopupIfHtml can tell literals from other
				// nodes.
				row.add(node);
			}
			tableModel.addRow(row.toArray(new Object[0]));
		}

		getResultList().setModel(tableModel);

		// The parent gets the full result set only when it is not empty.
		parent.setResults(result);
	}

	/**
	 * Sets the busy flag and enables or disables the input controls to match; the limit check box
	 * and combo box are left as they are. The arrow buttons are then recomputed, and both update
	 * methods turn them all off while busy, before the parent is told.
	 */
	private void setProcessing(boolean processing) {
		this.processing = processing;
		getSubjectList().setEnabled(!processing);
		getRunQueryButton().setEnabled(!processing);
		getResultList().setEnabled(!processing);
		getKeywordTextField().setEnabled(!processing);
		getFullMatchRadioButton().setEnabled(!processing);
		getPartMatchRadioButton().setEnabled(!processing);
		getFindSubjectRadioButton().setEnabled(!processing);
		getFindObjectRadioButton().setEnabled(!processing);
		getFindLabelObjectRadioButton().setEnabled(!processing);

		updateButtonStates();
		updateLimitButtonStates();

		parent.setProcessing(processing);
	}

	private boolean isProcessing() {
		return processing;
	}

	/**
	 * This method initializes runQueryButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getRunQueryButton() {
		if (runQueryButton == null) {
			runQueryButton = new JButton("Find");
			runQueryButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					doSearch();
				}
			});
		}
		return runQueryButton;
	}

	/**
	 * Resets history and paging, clears the table and marks the panel busy before the query
	 * starts. With a limit the first offset is limit * 0 = 0, for example 250 rows from offset 0;
	 * without a limit both limit and offset are null.
	 */
	private void doSearch() {
		if (isProcessing()) {
			return;
		}
		initHistory();
		initLimit();
		setResults(null);
		setProcessing(true);

		// A new accessor per search picks up the parent's current endpoint at that moment.
		sa = createSparqlAccessor();
		word = getFindWord();
		fullMatch = isFullMatch();
		limit = getLimit();
		type = getFindType();

		sa.findSubject(word, fullMatch, limit, limit != null ? limit * page : null, type, getTargetPropertyList(), createSparqlResultListener());
	}

	private ThreadedSparqlAccessor createSparqlAccessor() {
		// Endpoint settings are looked up by the name of the parent's current endpoint; the query
		// listener logs each query and stamps fromDate so the elapsed time can be measured.
		ThreadedSparqlAccessor sa = SparqlAccessorFactory.createSparqlAccessor(EndpointSettingsManager.instance.getSetting(parent
				.getCurrentEndPoint()), new SparqlQueryListener() {
			public void sparqlExecuted(String query) {
				fromDate = new Date();
				parent.addLogText("----------------");
				parent.addLogText(query);
			}
		});
		return sa;
	}

	/**
	 * Handles results of both keyword searches and limit paging, taking each row's "s" value as a
	 * subject.
	 */
	private SparqlResultListener createSparqlResultListener() {
		return new SparqlResultListener() {
			public void resultReceived(SparqlResultSet result) {
				// Stored before setProcessing(false), because that call runs
				// updateLimitButtonStates, which reads this value.
				hasLimitNext = result.isHasNext();
				Date now = new Date();
				// For example, a query stamped at 1000 ms and answered at 1350 ms logs "result:350
				// ms".
				long time = now.getTime() - fromDate.getTime();
				parent.addLogText("---------------- result:" + time + " ms");
				List<String> resultList = new ArrayList<String>();
				for (Map<String, RDFNode> item : result.getDefaultResult()) {
					RDFNode node = item.get("s");
					resultList.add(node.toString());
				}

				setSubjectList(resultList);
				setProcessing(false);
			}

			public void uncaughtException(Thread t, Throwable e) {
				JOptionPane.showMessageDialog(parent, "Execute error:" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				setProcessing(false);
			}
		};
	}

	/**
	 * This method initializes headerPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getHeaderPanel() {
		if (headerPanel == null) {
			headerPanel = new JPanel();
			headerPanel.setLayout(new BorderLayout());
			headerPanel.add(getKeywordPanel(), BorderLayout.CENTER);
			headerPanel.add(getOptionPanel(), BorderLayout.SOUTH);
			headerPanel.add(getMovePanel(), BorderLayout.WEST);
		}
		return headerPanel;
	}

	/**
	 * This method initializes limitPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getLimitPanel() {
		if (limitPanel == null) {
			limitLabel = new JLabel();
			limitLabel.setText(" LIMIT  ");
			limitLabel.setEnabled(false);
			limitPanel = new JPanel();
			limitPanel.setLayout(new BorderLayout());
			limitPanel.add(getLimitEnableCheckBox(), BorderLayout.WEST);
			limitPanel.add(limitLabel, BorderLayout.CENTER);
			limitPanel.add(getLimitMainPanel(), BorderLayout.EAST);
		}
		return limitPanel;
	}

	/**
	 * Returns null when the combo box is disabled (the limit check box is unchecked) or when the
	 * selection cannot be parsed; otherwise one of 100, 250, 500 or 1000.
	 */
	private Integer getLimit() {
		try {
			if (!getLimitComboBox().isEnabled()) {
				return null;
			}
			return Integer.parseInt((String) getLimitComboBox().getSelectedItem());
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * This method initializes limitEnableCheckBox
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getLimitEnableCheckBox() {
		if (limitEnableCheckBox == null) {
			limitEnableCheckBox = new JCheckBox();
			limitEnableCheckBox.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The combo box enabled state is what getLimit checks, so this check box
					// decides whether the next search is limited.
					boolean enabled = getLimitEnableCheckBox().isSelected();
					getLimitComboBox().setEnabled(enabled);
					limitLabel.setEnabled(enabled);
					updateLimitButtonStates();
				}
			});
		}
		return limitEnableCheckBox;
	}

	/**
	 * This method initializes limitComboBox
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getLimitComboBox() {
		if (limitComboBox == null) {
			String[] limits = new String[] { "100", "250", "500", "1000" };
			limitComboBox = new JComboBox(limits);
			limitComboBox.setEnabled(false);
		}
		return limitComboBox;
	}

	/**
	 * This method initializes findSubjectRadioButton
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getFindSubjectRadioButton() {
		if (findSubjectRadioButton == null) {
			findSubjectRadioButton = new JRadioButton("Find Subject");
		}
		return findSubjectRadioButton;
	}

	/**
	 * This method initializes findObjectRadioButton
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getFindObjectRadioButton() {
		if (findObjectRadioButton == null) {
			findObjectRadioButton = new JRadioButton("Find All Object");
		}
		return findObjectRadioButton;
	}

	private JRadioButton getFindAllRadioButton() {
		if (findAllRadioButton == null) {
			findAllRadioButton = new JRadioButton("Find All");
			findAllRadioButton.setEnabled(false);
		}
		return findAllRadioButton;
	}

	private JRadioButton getFindLabelObjectRadioButton() {
		if (findLabelObjectRadioButton == null) {
			findLabelObjectRadioButton = new JRadioButton("Find Specific Object");
			// Every click on this button opens the property dialog, even when it is already
			// selected.
			findLabelObjectRadioButton.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					awakePropertyListPopup(e.getLocationOnScreen());
				}
			});
		}
		return findLabelObjectRadioButton;
	}

	/**
	 * This method initializes movePanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getMovePanel() {
		if (movePanel == null) {
			movePanel = new JPanel();
			movePanel.setLayout(new BoxLayout(movePanel, BoxLayout.X_AXIS));
			movePanel.add(getPrevButton(), null);
			movePanel.add(getNextButton(), null);
		}
		return movePanel;
	}

	/**
	 * This method initializes prevButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getPrevButton() {
		if (prevButton == null) {
			prevButton = new JButton("←");
			prevButton.setMargin(new Insets(0, 10, 0, 10));
			prevButton.setEnabled(false);
			prevButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// getPrev has already moved historyIndex back. At index 0 the keyword result
					// list is restored, and deeper entries show only their subject. For example,
					// with history [A, B, C] at index 2, Back shows B alone; pressing Back again
					// shows the full list and fetches A's triples.
					String subject = getPrev();
					if (subject != null) {
						if (historyIndex == 0) {
							setSubjectList(subjectHistoryList);
						} else {
							setSubjectList(subject);
						}
						// The lookup is not recorded again, because walking the history must not
						// add to it.
						findSubjectTriple(subject);
					}
				}
			});
		}
		return prevButton;
	}

	/**
	 * This method initializes nextButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getNextButton() {
		if (nextButton == null) {
			nextButton = new JButton("→");
			nextButton.setMargin(new Insets(0, 10, 0, 10));
			nextButton.setEnabled(false);
			nextButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					String subject = getNext();
					if (subject != null) {
						setSubjectList(subject);
						findSubjectTriple(subject);
					}
				}
			});
		}
		return nextButton;
	}

	/**
	 * Returns false without changing anything while another query runs; otherwise clears the
	 * table, marks the panel busy and asks for the triples of s, returning true.
	 */
	private boolean findSubjectTriple(String s) {
		if (isProcessing()) {
			return false;
		}
		setProcessing(true);
		setResults(null);
		sa.findTripleFromSubject(s, createSubjectTripleListener());
		return true;
	}

	/**
	 * A literal is shown by its lexical string, without datatype or language. The text becomes the
	 * popup label, and each menu action reads it back through the parent popup's getLabel. Returns
	 * false in every case.
	 */
	private boolean awakePopupIfHtml(Object o, Point p) {
		if (o == null || o.toString().trim().isEmpty()) {
			return false;
		}
		String s = o.toString();
		if (o instanceof RDFNode) {
			RDFNode node = (RDFNode) o;
			if (node.isLiteral()) {
				s = node.asLiteral().getString();
			}
		}
		JPopupMenu popup = new JPopupMenu(s);
		// Text that is not an http or https address gets web and map search items with the text
		// URL-encoded as UTF-8; an address gets a single item that opens it in the browser.
		if (!s.startsWith("http://") && !s.startsWith("https://")) {
			JMenuItem menu = new JMenuItem("Search By Google");
			menu.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JMenuItem m = (JMenuItem) e.getSource();
					JPopupMenu p = (JPopupMenu) m.getParent();
					try {
						awakeHtml("https://www.google.co.jp/search?q=" + URLEncoder.encode(p.getLabel(), "UTF-8"));
					} catch (URISyntaxException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			});
			popup.add(menu);

			JMenuItem menu2 = new JMenuItem("Search By GoogleMaps");
			menu2.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JMenuItem m = (JMenuItem) e.getSource();
					JPopupMenu p = (JPopupMenu) m.getParent();
					try {
						awakeHtml("https://maps.google.com/maps?q=" + URLEncoder.encode(p.getLabel(), "UTF-8"));
					} catch (URISyntaxException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			});
			popup.add(menu2);
		} else {
			JMenuItem menu = new JMenuItem("Show on Web Browser");
			menu.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JMenuItem m = (JMenuItem) e.getSource();
					JPopupMenu p = (JPopupMenu) m.getParent();
					try {
						awakeHtml(p.getLabel());
					} catch (URISyntaxException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			});
			popup.add(menu);
		}
		// Converts p in place from screen coordinates to the parent's coordinates, because show
		// positions the popup relative to the parent.
		popup.setLocation(p);
		SwingUtilities.convertPointFromScreen(p, parent);
		popup.show(parent, p.x, p.y);
		return false;
	}

	/**
	 * Opens the address with the platform's default browser through Desktop; new URI throws
	 * URISyntaxException if the string is not a valid URI.
	 */
	private void awakeHtml(String url) throws IOException, URISyntaxException {
		Desktop desktop = Desktop.getDesktop();
		URI uri = new URI(url);
		desktop.browse(uri);
	}

	/**
	 * Edits the chosen properties in a modal dialog and, only if it is confirmed, copies the
	 * edited items back into targetObjectTypes; returns whether it was confirmed.
	 */
	private boolean awakePropertyListPopup(Point p) {
		DefaultListModel model = new DefaultListModel();
		for (EditableListItem tp : getTargetPropertyListItem()) {
			model.addElement(tp);
		}
		EditableList properties = new EditableList(model);
		propDialog = new PropertyDialog(parent, properties);
		// On each key release, text longer than two characters is matched against the cached
		// property names of the current endpoint, and a candidate popup appears only for fewer
		// than 20 hits. Shorter text closes any open popup. The first call for an endpoint only
		// starts the fetch.
		properties.getTextField().addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				List<String> propList = getPropertyList(parent.getCurrentEndPoint());
				String word = ((JTextField) e.getSource()).getText();
				if (word.length() > 2) {
					List<String> candidates = StringUtil.getPartHitString(propList, word);
					if (candidates.size() < 20) {
						awakeCandidateList(candidates, propDialog.getList().getTextField().getLocationOnScreen());
					}
				} else {
					if (popup != null) {
						popup.setVisible(false);
						popup = null;
					}
				}
			}
		});

		// Repacks the dialog when items are added or removed, so it resizes to fit the list.
		properties.getModel().addListDataListener(new ListDataListener() {
			public void intervalRemoved(ListDataEvent e) {
				propDialog.pack();
			}

			public void intervalAdded(ListDataEvent e) {
				propDialog.pack();
			}

			public void contentsChanged(ListDataEvent e) {

			}
		});

		// Enter on an empty text field is the confirm gesture: it marks the dialog OK and hides
		// it, which ends the modal wait below.
		properties.getTextField().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (propDialog.getList().getTextField().getText().isEmpty()) {
					propDialog.setOK(true);
					propDialog.setVisible(false);
				}
			}
		});

		propDialog.setLocation(p);
		propDialog.pack();
		// Document modality makes setVisible block until the dialog is hidden, so the lines after
		// it run only once the user has finished.
		propDialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		propDialog.setVisible(true);
		propDialog.dispose();

		if (popup != null) {
			popup.setVisible(false);
		}

		// Closing the dialog any other way leaves isOK false, and the previous selection stays
		// unchanged.
		if (!propDialog.isOK()) {
			return false;
		}

		model = properties.getModel();

		// The list is refilled in place, skipping any model element that is not an
		// EditableListItem.
		getTargetPropertyListItem().clear();

		for (int i = 0; i < model.getSize(); i++) {
			Object item = model.getElementAt(i);
			if (item instanceof EditableListItem) {
				getTargetPropertyListItem().add((EditableListItem) item);
			}
		}
		return true;

	}

	/**
	 * Property names cached per endpoint name, filled by getPropertyList's fetch.
	 */
	private Map<String, List<String>> propertyList = new HashMap<String, List<String>>();

	/**
	 * Returns the cached names for endpoint, or null while they are not yet fetched. The first
	 * call starts an asynchronous fetch and marks the endpoint pending, so repeated key releases
	 * do not start more fetches until it finishes or fails.
	 */
	private List<String> getPropertyList(String endpoint) {

		List<String> ret = propertyList.get(endpoint);
		if (ret == null && !processingPropertyList.contains(endpoint)) {
			try {
				ThreadedSparqlAccessor tsa = createSparqlAccessor();
				if (tsa != null) {
					processingPropertyList.add(endpoint);
					tsa.findPropertyList(new SparqlResultListener() {
						public void uncaughtException(Thread t, Throwable e) {
							JOptionPane
									.showMessageDialog(parent, "Execute error:" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
							// A failed fetch is no longer pending, so the next call asks again.
							processingPropertyList.remove(endpoint);
						}

						// The list is kept under the endpoint it was asked for, even if another
						// endpoint is current by now.
						public void resultReceived(SparqlResultSet resultSet) {
							List<String> ret = propertyList.get(endpoint);
							if (ret == null) {
								ret = new ArrayList<String>();
								propertyList.put(endpoint, ret);
							}

							List<Map<String, RDFNode>> results = resultSet.getDefaultResult();
							for (Map<String, RDFNode> result : results) {
								// Adds each distinct non-null key of every row, in first-seen
								// order.
								for (String nodeStr : result.keySet()) {
									if (nodeStr != null) {
										if (!ret.contains(nodeStr)) {
											ret.add(nodeStr);
										}
									}
								}
							}
							propertyList.put(endpoint, ret);
							processingPropertyList.remove(endpoint);
						}
					});
				}
			} catch (Exception e) {

			}
		}
		return propertyList.get(endpoint);
	}

	/**
	 * Created on first use with rdfs:label as the only entry, so the dialog never opens empty the
	 * first time.
	 */
	private List<EditableListItem> getTargetPropertyListItem() {
		if (targetObjectTypes == null) {
			targetObjectTypes = new ArrayList<EditableListItem>();
			targetObjectTypes.add(new EditableListItem(DEFAULT_PROPERTY_TYPE, false));
		}
		return targetObjectTypes;
	}

	/**
	 * Endpoints whose property fetch is still pending.
	 */
	private List<String> processingPropertyList = new ArrayList<String>();

	/**
	 * The candidate popup currently shown, or null; the key handler and menu items clear it when
	 * it is hidden.
	 */
	JPopupMenu popup;

	/**
	 * Hides any previous popup and builds a new one whose items copy their text into the dialog's
	 * text field. It is placed 400 pixels right and 20 down from p; for example, a field at (100,
	 * 300) puts the popup at (500, 320).
	 */
	private void awakeCandidateList(List<String> candidates, Point p) {
		if (popup != null) {
			popup.setVisible(false);
		}

		popup = new JPopupMenu();
		for (String candidate : candidates) {
			JMenuItem item = new JMenuItem(candidate);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					propDialog.getList().getTextField().setText(((JMenuItem) e.getSource()).getText());
					popup.setVisible(false);
					popup = null;
				}
			});
			popup.add(item);
		}
		popup.setLocation(p.x + 400, p.y + 20);
		popup.setVisible(true);
	}

	private void initHistory() {
		history = new ArrayList<String>();
		// Starting at -1 lets the first addHistory move to index 0.
		historyIndex = -1;
		updateButtonStates();
	}

	/**
	 * Adding from the middle of the history first drops the forward entries. For example, [A, B,
	 * C] at index 0 plus D gives [A, D] at index 1.
	 */
	private void addHistory(String item) {
		if (historyIndex >= 0 && historyIndex < history.size() - 1) {
			// nextが存在する
			for (int i = history.size() - 1; i > historyIndex; i--) {
				history.remove(i);
			}
		}
		history.add(item);
		historyIndex++;
		updateButtonStates();
	}

	/**
	 * Moves back one entry and returns it, or returns null with nothing changed at the first
	 * entry.
	 */
	private String getPrev() {
		if (hasPrev()) {
			historyIndex--;
			updateButtonStates();
			return history.get(historyIndex);
		}
		return null;
	}

	/**
	 * Moves forward one entry and returns it, or returns null at the last entry.
	 */
	private String getNext() {
		if (hasNext()) {
			historyIndex++;
			updateButtonStates();
			return history.get(historyIndex);
		}
		return null;
	}

	/**
	 * Both history arrows stay off while a query runs, whatever the history holds.
	 */
	private void updateButtonStates() {
		if (!processing) {
			getPrevButton().setEnabled(hasPrev());
			getNextButton().setEnabled(hasNext());
		} else {
			getPrevButton().setEnabled(false);
			getNextButton().setEnabled(false);
		}
	}

	private boolean hasPrev() {
		if (history.size() == 0) {
			return false;
		}
		// Back needs an entry before the current one, so index 0 and the empty -1 both disable it.
		if (historyIndex <= 0) {
			return false;
		}
		return true;
	}

	/**
	 * True when an entry exists after historyIndex; for example, index 1 of three entries.
	 */
	private boolean hasNext() {
		if (historyIndex + 1 < history.size()) {
			return true;
		}
		return false;
	}

	/**
	 * This method initializes limitMainPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getLimitMainPanel() {
		if (limitMainPanel == null) {
			limitMainPanel = new JPanel();
			limitMainPanel.setLayout(new BorderLayout());
			limitMainPanel.add(getLimitComboBox(), BorderLayout.WEST);
			limitMainPanel.add(getLimitPrevButton(), BorderLayout.CENTER);
			limitMainPanel.add(getLimitNextButton(), BorderLayout.EAST);
		}
		return limitMainPanel;
	}

	/**
	 * This method initializes limitPrevButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getLimitPrevButton() {
		if (limitPrevButton == null) {
			limitPrevButton = new JButton("←");
			limitPrevButton.setMargin(new Insets(0, 10, 0, 10));
			limitPrevButton.setEnabled(false);
			limitPrevButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Decrements page before computing the offset; for example, limit 100 at page
					// 2 moves to page 1 and offset 100. The result listener replaces the subject
					// list, but history is kept.
					setProcessing(true);
					sa.findSubject(word, fullMatch, limit, limit * (--page), type, getTargetPropertyList(), createSparqlResultListener());
				}
			});
		}
		return limitPrevButton;
	}

	/**
	 * This method initializes limitNextButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getLimitNextButton() {
		if (limitNextButton == null) {
			limitNextButton = new JButton("→");
			limitNextButton.setMargin(new Insets(0, 10, 0, 10));
			limitNextButton.setEnabled(false);
			limitNextButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					setProcessing(true);
					// Increments page before computing the offset, so from page 0 with limit 250
					// the next request starts at offset 250.
					sa.findSubject(word, fullMatch, limit, limit * (++page), type, getTargetPropertyList(), createSparqlResultListener());
				}
			});
		}
		return limitNextButton;
	}

	/**
	 * Resets to the first page; doSearch calls this before its query.
	 */
	private void initLimit() {
		limit = getLimit();
		page = 0;
	}

	/**
	 * Prev is on when past the first page and Next when the last result reported more rows; both
	 * are off while busy or when limits are unchecked.
	 */
	private void updateLimitButtonStates() {
		if (!processing && getLimitEnableCheckBox().isSelected()) {
			getLimitPrevButton().setEnabled(page != 0);
			getLimitNextButton().setEnabled(hasLimitNext);
		} else {
			getLimitPrevButton().setEnabled(false);
			getLimitNextButton().setEnabled(false);
		}
	}

	/**
	 * Dialog around the EditableList; isOK becomes true only through the Enter-on-empty handler,
	 * so it tells a confirmed close from any other close.
	 */
	class PropertyDialog extends JDialog {

		private static final long serialVersionUID = -638100288439239858L;
		private EditableList list;
		private boolean isOK;

		public PropertyDialog(Window owner, EditableList list) {
			super(owner);
			setLayout(new BorderLayout());
			this.list = list;
			add(list, BorderLayout.CENTER);
		}

		public EditableList getList() {
			return list;
		}

		public void setOK(boolean value) {
			isOK = value;
		}

		public boolean isOK() {
			return isOK;
		}

	}

	/**
	 * Converts the chosen items to their texts for findSubject, falling back to rdfs:label when
	 * nothing is chosen; for example, an emptied list still searches by label.
	 */
	private String[] getTargetPropertyList() {
		List<String> ret = new ArrayList<String>();
		if (targetObjectTypes == null || targetObjectTypes.size() <= 0) {
			ret.add(DEFAULT_PROPERTY_TYPE);

		} else {
			for (EditableListItem item : targetObjectTypes) {
				ret.add(item.text);
			}
		}
		return ret.toArray(new String[] {});
	}
}
