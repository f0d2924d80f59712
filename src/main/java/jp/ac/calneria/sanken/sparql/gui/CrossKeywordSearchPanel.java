/*
 * Swing panel that searches one keyword across the SPARQL endpoints the user picks, then browses
 * the triples of a chosen subject. doSearch captures the keyword and options, opens the endpoint
 * selector, and starts an asynchronous findSubject call on a ThreadedSparqlAccessor; its listener
 * fills the upper table with endpoint and subject rows. Double-clicking a value runs
 * findTripleFromSubject, whose listener fills the lower table, and records the subject in a
 * back/forward history. The processing flag, set through setProcessing, disables the controls
 * while a query is outstanding. The accessor and captured search fields are reused for history
 * steps and LIMIT paging, so doSearch must run before either.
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
import java.util.LinkedHashMap;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.DefaultTableModel;

import jp.ac.calneria.sanken.sparql.EndpointSettings;
import jp.ac.calneria.sanken.sparql.EndpointSettingsManager;
import jp.ac.calneria.sanken.sparql.SparqlAccessorFactory;
import jp.ac.calneria.sanken.sparql.SparqlQueryListener;
import jp.ac.calneria.sanken.sparql.SparqlResultListener;
import jp.ac.calneria.sanken.sparql.SparqlResultSet;
import jp.ac.calneria.sanken.sparql.ThreadedSparqlAccessor;
import jp.ac.calneria.sanken.util.EditableList;
import jp.ac.calneria.sanken.util.EditableListItem;
import jp.ac.calneria.sanken.util.StringUtil;

/**
 * The component getters create their widget on first call and cache it in a field, so they can be
 * called repeatedly and in any order; initialize builds the tree from the header panel and the
 * split pane.
 */
public class CrossKeywordSearchPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JPanel keywordPanel = null;
	private JLabel keywordLabel = null;
	private JTextField keywordTextField = null;
	private JTable subjectList = null;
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
	 * True while a query is outstanding; always change it through setProcessing so the controls
	 * and the parent form follow.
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
	 * Set by the query listener when a query is sent, and read by the keyword-search listener to
	 * log how long the answer took.
	 */
	private Date fromDate;
	private JPanel movePanel = null;
	private JButton prevButton = null;
	private JButton nextButton = null;
	private JPanel limitMainPanel = null;
	private JButton limitPrevButton = null;
	private JButton limitNextButton = null;
	/**
	 * Owner of dialogs and popups, and the receiver of log lines, the processing state and triple
	 * results.
	 */
	private SparqlAccessorForm parent;
	/**
	 * listModel backs the upper table (endpoint, result) and is replaced by clearSubjectList;
	 * tableModel backs the lower table and is rebuilt by every setResults.
	 */
	private DefaultTableModel listModel, tableModel;
	/**
	 * Accessor from the last doSearch that got endpoints; reused by triple lookups and LIMIT
	 * paging. It stays null until such a search.
	 */
	private ThreadedSparqlAccessor sa;
	/**
	 * Position of the shown subject in history; initHistory sets it to -1, so the first addHistory
	 * moves it to 0.
	 */
	private int historyIndex = 0;
	private List<String> history;
	/**
	 * Subjects of the last keyword search per endpoint. LinkedHashMap keeps endpoint order, so
	 * stepping back to history index 0 rebuilds the rows in their original order.
	 */
	private LinkedHashMap<String, List<String>> subjectHistoryList;
	/**
	 * LIMIT captured by the last search, or null when unlimited; with page it gives the offset
	 * limit*page, e.g. limit 250 on page 2 is offset 500.
	 */
	private Integer limit = null;
	private int page = 0;
	/**
	 * word, fullMatch and type are captured at search time so the LIMIT arrows repeat the same
	 * query even after the user edits the controls.
	 */
	private String word;
	private boolean fullMatch = false;
	private int type;
	/**
	 * LIMITによる次ページがあるかどうか.
	 */
	private boolean hasLimitNext = false;


	/**
	 * This is the constructor
	 */
	public CrossKeywordSearchPanel(SparqlAccessorForm parent) {
		super();
		// initialize only builds widgets and does not read parent, so assigning it afterwards is
		// enough; listeners read it later.
		initialize();
		this.parent = parent;
	}

	/**
	 * This method initializes this
	 *
	 * @return void
	 */
	private void initialize() {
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
			// Subjects go in the upper half and triples in the lower half; the divider starts 200
			// pixels from the top.
			mainSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, getCenterPanel(), getFooterPanel());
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
			keywordPanel.add(getKeywordTextField(), BorderLayout.CENTER);
			// Both this button and Enter in the text field call doSearch.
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
			optionPanel.add(getFindTypePanel(), BorderLayout.CENTER);
			optionPanel.add(getLimitPanel(), BorderLayout.EAST);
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
			// Two independent groups: match mode (Full Match by default) and search target (Find
			// Subject by default). Find All is created disabled, so users pick among the other
			// three targets.
			ButtonGroup bg = new ButtonGroup();
			bg.add(getFullMatchRadioButton());
			bg.add(getPartMatchRadioButton());
			getFullMatchRadioButton().setSelected(true);
			ButtonGroup bg2 = new ButtonGroup();
			bg2.add(getFindAllRadioButton());
			bg2.add(getFindSubjectRadioButton());
			bg2.add(getFindObjectRadioButton());
			bg2.add(getFindLabelObjectRadioButton());
			getFindSubjectRadioButton().setSelected(true);
		}
		return findTypePanel;
	}

	/**
	 * Part Match is the only other button in this group, so false means part match.
	 */
	private boolean isFullMatch() {
		return getFullMatchRadioButton().isSelected();
	}

	/**
	 * 検索タイプを返します.
	 * @return 1: Subject, 2: 全Object, 3: 指定プロパティのObject, 0: すべて
	 */
	private int getFindType() {
		// The target buttons share a group, so at most one test succeeds; 0 is returned when none
		// of the three is selected, which covers Find All.
		if(getFindSubjectRadioButton().isSelected()) return 1;
		if(getFindObjectRadioButton().isSelected()) return 2;
		if(getFindLabelObjectRadioButton().isSelected()) return 3;
		return 0;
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
			findSeparator = new JSeparator(SwingConstants.VERTICAL);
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
			keywordTextField.addKeyListener(new KeyAdapter(){
				@Override
				public void keyTyped(KeyEvent e) {
					// keyTyped reports Enter as the character '\n', so pressing Enter runs the
					// same search as the Find button.
					if(e.getKeyChar()=='\n') {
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
	 * This method initializes subjectList
	 *
	 * @return javax.swing.JTable
	 */
	private JTable getSubjectList() {
		if (subjectList == null) {
			subjectList = new JTable(){

				private static final long serialVersionUID = -3850550815070973157L;

		         @Override
		         public String getToolTipText( final MouseEvent e ){
		             // Hovering shows the full cell text, split and wrapped as HTML by StringUtil,
		             // because long IRIs are cut off in the cell.
		             final Object cell = this.getModel().getValueAt( this.rowAtPoint( e.getPoint() ), this.columnAtPoint( e.getPoint() ) );
		             return ( null == cell ? "" : StringUtil.makeHtmlString(StringUtil.splitString(cell.toString())));
		         }

			};
			// Without a default editor, a double click does not open a cell editor and reaches the
			// mouse listener below.
			subjectList.setDefaultEditor(Object.class, null);
			subjectList.addMouseListener(new MouseAdapter(){
				@Override
				public void mouseClicked(MouseEvent e) {
			         // The row under the pointer: a right click does not select, and a ctrl-click
			         // may leave no row selected.
			         final int index = subjectList.rowAtPoint(e.getPoint());
			         if(index<0) return;
			         // Column 1 holds the result value; column 0 is the endpoint.
			         final Object val = subjectList.getValueAt(index, 1);
			         String subject = val.toString();
			         // History gets the subject only when findSubjectTriple actually started a
			         // lookup; it returns false while another query runs or when the accessor
			         // refuses. The upper table is left as it is here.
			         if(e.getClickCount()>=2){
			        	 if(findSubjectTriple(subject)) {
				        	 addHistory(subject);
			        	 }
			         }
			         // A right click opens a popup for the clicked value: a browser item for URLs,
			         // or search items for anything else.
			         if(SwingUtilities.isRightMouseButton(e))awakePopupIfHtml(val, e.getLocationOnScreen());
				}
			});
		}
		return subjectList;
	}

	/**
	 * Subjectトリプルを見つけるリスナを作成します.
	 * @return
	 */
	private SparqlResultListener createSubjectTripleListener(){
    	// Used for triple lookups; processing is cleared before the rows are shown, and errors are
    	// reported in a dialog before controls are re-enabled.
    	return new SparqlResultListener(){
			@Override
			public void resultReceived(SparqlResultSet result) {
				setProcessing(false);
				setResults(result);
			}

			@Override
			public void uncaughtException(Thread t, Throwable e) {
	            JOptionPane.showMessageDialog(
	            		parent,
	            		"Execute error:" + e.getMessage(),"Error",
	       				JOptionPane.ERROR_MESSAGE);
	            setProcessing(false);
			}
    	};
    }

	/**
	 * 検索結果のエンドポイントとオブジェクトを（一件）リストに設定します.
	 * @param obj
	 */
	private void setSubjectList(String endpoint, String obj) {
		// Appends one row to the current model; history steps pass "" as the endpoint when showing
		// a single subject.
		listModel.addRow(new String[]{endpoint,obj});
	}

	private DefaultTableModel clearSubjectList(){
		// A fresh model discards every row and resets the columns to endpoint and result.
		listModel = new DefaultTableModel(new String[]{"endpoint","result"},0);
		this.getSubjectList().setModel(listModel);
		return listModel;
	}

	/**
	 * Subjectの候補履歴をクリアします
	 */
	private void clearHistory(){
		subjectHistoryList = new LinkedHashMap<String, List<String>>();
	}

	/**
	 * 検索結果のエンドポイントとオブジェクトのリストを設定します.
	 * @param list
	 */
	private void setSubjectList(String endpoint, List<String> list) {
		// put replaces an earlier list for the same endpoint, and rows are appended after existing
		// ones, so callers clear the table first.
		subjectHistoryList.put(endpoint, list);
		for(String item : list){
			listModel.addRow(new String[]{endpoint,item});
		}
		this.getSubjectList().setModel(listModel);
	}

	/**
	 * This method initializes subjectScrollPane
	 *
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getSubjectScrollPane() {
		if (subjectScrollPane == null) {
			subjectScrollPane = new JScrollPane(this.getSubjectList());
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
			resultList = new JTable(){

				private static final long serialVersionUID = 3332757068706348175L;

		         @Override
		         public String getToolTipText( final MouseEvent e ){
		             final Object cell = this.getModel().getValueAt( this.rowAtPoint( e.getPoint() ), this.columnAtPoint( e.getPoint() ) );
		             return ( null == cell ? "" : StringUtil.makeHtmlString(StringUtil.splitString(cell.toString())));
		         }

			};
			resultList.setDefaultEditor(Object.class, null);
			resultList.addMouseListener(new MouseAdapter(){
				@Override
				public void mouseClicked(MouseEvent e) {
			         final int index = resultList.rowAtPoint(e.getPoint());
			         if(index<0) return;
			         final Object val = resultList.getValueAt(index, 1);
			         String o = val.toString();
			         if(e.getClickCount()>=2){
			        	 if(findSubjectTriple(o)) {
			        		 clearSubjectList();
			        		 setSubjectList("", o);
			        		 addHistory(o);
			        	 }
			         }
			         if(SwingUtilities.isRightMouseButton(e))awakePopupIfHtml(val, e.getLocationOnScreen());
				}

			});
		}
		return resultList;
	}

	/**
	 * 結果を設定します.
	 * @param result
	 */
	private void setResults(SparqlResultSet result) {
		// A null or empty result (including the null passed to clear the table) gives an empty
		// model without notifying the parent.
		if(result!=null && result.getDefaultResult()!=null && result.getDefaultResult().size()!=0) {
			List<Map<String, RDFNode>> list = result.getDefaultResult();
			// Column names and their order come from the first row's keys; later rows without a
			// key get a null cell, which the tooltip turns into "".
			Map<String, RDFNode> columns = list.get(0);
			List<String> clm = new ArrayList<String>();
			for(String key : columns.keySet()) {
				clm.add(key);
			}
			tableModel = new DefaultTableModel(clm.toArray(new String[0]),0);
			for(Map<String, RDFNode> r : list) {
				List<Object> row = new ArrayList<Object>();
				for(String key : clm) {
					RDFNode node = r.get(key);
					row.add(node);
				}
				tableModel.addRow(row.toArray(new Object[0]));
			}
			getResultList().setModel(tableModel);
			// The parent also receives the full result set, not just the rows shown here.
			parent.setResults(result);
		}else{
			tableModel = new DefaultTableModel();
			getResultList().setModel(tableModel);
		}
	}

	private void setProcessing(boolean processing) {
		// Assign the field first: updateButtonStates and updateLimitButtonStates read it to decide
		// whether the arrows may be enabled.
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

	private boolean isProcessing(){
		return this.processing;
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
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					doSearch();
				}
			});
		}
		return runQueryButton;
	}

	private void doSearch(){
		// Ignores Enter or Find while a query is still running.
		if(isProcessing()) return;

		// History and paging are reset before the endpoint dialog opens, so they are cleared even
		// if the dialog is cancelled.
		initHistory();
		initLimit();

		// true shows the endpoint selector so the user chooses the targets for this search.
		ThreadedSparqlAccessor selected = createSparqlAccessor(true);
		// Cancelling the endpoint dialog, or having no endpoint marked as target, ends the search
		// here, and the results shown keep their accessor. History and paging have already been
		// reset by then.
		if(selected==null) return;
		sa = selected;

		// Empties the lower table so triples from an earlier subject do not stay beside the new
		// subject list.
		setResults(null);
		setProcessing(true);
		word = getFindWord();
		fullMatch = isFullMatch();
		limit = getLimit();
		type = getFindType();
		// page was just reset to 0, so a limited search starts at offset 0 and an unlimited one
		// passes null for both limit and offset.
		sa.findSubject(
				word,
				fullMatch,
				limit,
				limit!=null?(limit*page):null,
						type,
						getTargetPropertyList(),
						createSparqlResultListener());
	}

	private ThreadedSparqlAccessor createSparqlAccessor(boolean needEndpointDialog){
		// null or an empty list means nothing to query, and callers treat the null accessor as "do
		// not run".
		List<EndpointSettings> settings = getEndpointSettings(needEndpointDialog);
		if(settings==null || 0==settings.size()) {
			return null;
		}
		ThreadedSparqlAccessor tsa = SparqlAccessorFactory.createSparqlAccessor( settings,
	    		new SparqlQueryListener(){
					// Runs for each query the accessor sends: it stamps fromDate for the timing
					// log and writes the query text to the parent's log.
					@Override
					public void sparqlExecuted(String query) {
						fromDate = new Date();
						parent.addLogText("----------------");
						parent.addLogText(query);
					}
	    		});
		return tsa;
	}

	private List<EndpointSettings> getEndpointSettings(boolean withUi) {
		List<EndpointSettings> settings = new ArrayList<EndpointSettings>();
		// The selector starts from every stored endpoint setting.
		EndpointSelector es = new EndpointSelector(null, EndpointSettingsManager.instance.getSettings());
		// Without UI, the selector's initial settings are used as they are; this is how the
		// property list is fetched without a dialog.
		if(withUi) {
			es.setVisible(true);
			// When the selector reports itself not valid, null is returned, which callers treat
			// like having no endpoints.
			if(!es.isValid()){
				return null;
			}
		}
		EndpointSettings[] result = es.getSettings();
		for(EndpointSettings setting : result) {
			// Only settings marked as target are queried.
			if(setting.isTarget()) settings.add(setting);
		}
		return settings;
	}

    /**
     * リスナを作成します
     * @return
     */
    private SparqlResultListener createSparqlResultListener(){
    	return new SparqlResultListener(){
			@Override
			public void resultReceived(SparqlResultSet result) {
				// Records whether the endpoints reported more rows beyond this page; it drives the
				// LIMIT next arrow.
				hasLimitNext = result.isHasNext();

				Date now = new Date();
				// Elapsed time from when the query was sent, e.g. sent at 1000 ms and answered at
				// 1350 ms logs 350 ms.
				long time = now.getTime() - fromDate.getTime();
				parent.addLogText("---------------- result:" + time + " ms");

				// A new keyword result replaces both the per-endpoint subject map and the upper
				// table.
				clearHistory();
				clearSubjectList();
				for ( String endpoint : result.getResult().keySet() ) {
					List<String> resultList = new ArrayList<String>();
					List<Map<String, RDFNode>> results = result.getResult().get(endpoint);
					for(Map<String, RDFNode> r : results) {
						// Each row's "s" binding is taken as the subject, in its toString form.
						RDFNode node = r.get("s");
						resultList.add(node.toString());
					}
					setSubjectList(endpoint, resultList);
				}
				// Called last, after hasLimitNext is updated above, so the LIMIT arrows reflect
				// the page just received.
				setProcessing(false);
			}

			@Override
			public void uncaughtException(Thread t, Throwable e) {
				JOptionPane.showMessageDialog(parent, "Execute error:" + e.getMessage(),"Error",
						JOptionPane.ERROR_MESSAGE);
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
			// Keyword entry in the center, search options below, and the history arrows on the
			// left.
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
			// The label starts disabled to match the combo box, which stays off until the checkbox
			// is ticked.
			limitLabel.setEnabled(false);
			limitPanel = new JPanel();
			limitPanel.setLayout(new BorderLayout());
			limitPanel.add(getLimitEnableCheckBox(), BorderLayout.WEST);
			limitPanel.add(limitLabel, BorderLayout.CENTER);
			limitPanel.add(getLimitMainPanel(), BorderLayout.EAST);
		}
		return limitPanel;
	}

	private Integer getLimit() {
		try{
			// A disabled combo box means no LIMIT; anything unparsable also yields null, so the
			// search runs unlimited.
			if(!getLimitComboBox().isEnabled()) return null;
			return Integer.parseInt((String)getLimitComboBox().getSelectedItem());
		}catch (Exception e) {
			return null;
		}
	}

	/**
	 * This method initializes limitEnableCheckBox
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getLimitEnableCheckBox() {
		if (limitEnableCheckBox == null) {
			limitEnableCheckBox = new JCheckBox();
			limitEnableCheckBox.addActionListener(new java.awt.event.ActionListener(){
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e){
					// The checkbox only toggles the combo box and label; it does not rerun a
					// search, so the captured limit stays that of the last search.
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
			String[] limits = new String[]{"100","250","500","1000"};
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

	/**
	 * This method initializes findAllRadioButton
	 *
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getFindAllRadioButton() {
		if (findAllRadioButton == null) {
			findAllRadioButton = new JRadioButton("Find All");
			// Created disabled, so it cannot be chosen from the panel.
			findAllRadioButton.setEnabled(false);
		}
		return findAllRadioButton;
	}

	/**
	 * This method initializes findLabelObjectRadioButton
	 *
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getFindLabelObjectRadioButton() {
		if (findLabelObjectRadioButton == null) {
			findLabelObjectRadioButton = new JRadioButton("Find Specific Object");
			// Any click on this button opens the property dialog near the pointer, in addition to
			// selecting the button.
			findLabelObjectRadioButton.addMouseListener(new MouseAdapter(){
				@Override
				public void mouseClicked(MouseEvent e){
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
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// getPrev has already moved historyIndex back; index 0 is the first subject
					// after a keyword search, so the whole per-endpoint subject list is restored
					// instead of a single row.
					String s = getPrev();
					if(s!=null) {
						clearSubjectList();
						if (historyIndex == 0) {
							for (String key : subjectHistoryList.keySet()) {
								setSubjectList(key, subjectHistoryList.get(key));
							}
						}else{
							setSubjectList("", s);
						}
						// The triples of the subject stepped back to are fetched again; the return
						// value is not needed because history has already moved.
						findSubjectTriple(s);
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
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Stepping forward always shows just that one subject, then reloads its
					// triples.
					String s = getNext();
					if(s!=null) {
						clearSubjectList();
						setSubjectList("", s);
						findSubjectTriple(s);
					}
				}

			});
		}
		return nextButton;
	}

	/**
	 * 選択されたSubjectを元にトリプルを取得します.
	 * @param s
	 * @return
	 */
	private boolean findSubjectTriple(String s) {
		// Refuses while busy. Processing is set before the request so the listener's
		// setProcessing(false) cannot run before it.
		if(isProcessing()) return false;
		setProcessing(true);
		// When the accessor declines the request, processing is undone and false tells callers not
		// to touch history.
		if(!sa.findTripleFromSubject(s, createSubjectTripleListener())) {
			setProcessing(false);
			return false;
		}
		// The lower table is cleared only once the lookup has really started, so a refused lookup
		// keeps the old triples.
		setResults(null);
		return true;
	}

	/**
	 * オブジェクトに応じたポップアップを表示します。
	 * URLの場合はブラウザ表示、それ以外は検索メニューを出します。
	 * @param o
	 * @param p
	 * @return
	 */
	private boolean awakePopupIfHtml(Object o, Point p) {
		// Null or blank values get no popup.
		if(o==null||o.toString().trim().isEmpty()) return false;
		String s = o.toString();
		if(o instanceof RDFNode) {
			RDFNode node = (RDFNode)o;
			// For a literal, the plain lexical form is used instead of Jena's toString, which adds
			// the datatype or language tag.
			if(node.isLiteral()) s = node.asLiteral().getString();
		}
		// The popup label holds the text; each menu action reads it back through
		// getParent().getLabel().
		JPopupMenu popup = new JPopupMenu(s);

		if(!s.startsWith("http://")&&!s.startsWith("https://")) {
			JMenuItem menu1 = new JMenuItem("Search By Google");
			menu1.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					JMenuItem menu = (JMenuItem)e.getSource();
					JPopupMenu parent2 = (JPopupMenu)menu.getParent();
					try {
						// The label is URL-encoded as UTF-8 before it is appended as the query
						// parameter.
						awakeHtml("https://www.google.co.jp/search?q=" + URLEncoder.encode(parent2.getLabel(),"UTF-8"));
					} catch (URISyntaxException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			});
			popup.add(menu1);
			JMenuItem menu2 = new JMenuItem("Search By GoogleMaps");
			menu2.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					JMenuItem menu = (JMenuItem)e.getSource();
					JPopupMenu parent2 = (JPopupMenu)menu.getParent();
					try {
						awakeHtml("https://maps.google.com/maps?q=" + URLEncoder.encode(parent2.getLabel(),"UTF-8"));
					} catch (URISyntaxException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			});
			popup.add(menu2);
		}
		else {
			JMenuItem menu = new JMenuItem("Show on Web Browser");
			menu.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					JMenuItem menu = (JMenuItem)e.getSource();
					JPopupMenu parent2 = (JPopupMenu)menu.getParent();
					try {
						awakeHtml(parent2.getLabel());
					} catch (URISyntaxException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			});
			popup.add(menu);
		}
		// convertPointFromScreen changes p in place, so the popup is shown at the click point in
		// the parent's coordinates. Every path returns false.
		popup.setLocation(p);
		SwingUtilities.convertPointFromScreen(p, parent);
		popup.show(parent, p.x, p.y);
		return false;
	}

	private void awakeHtml(String url) throws IOException, URISyntaxException {
		Desktop desktop = Desktop.getDesktop();
		// new URI throws URISyntaxException for malformed text, which the menu actions print.
		URI uri = new URI(url);
		desktop.browse(uri);
	}

	/**
	 * Wraps an EditableList in a dialog; isOK stays false unless setOK(true) is called, which only
	 * the empty-Enter handler does.
	 */
	class PropertyDialog extends JDialog {
		private static final long serialVersionUID = -638100288439239858L;
		private EditableList list;
		private boolean isOK;

		public PropertyDialog(Window parent, EditableList list){
			super(parent);
			this.setLayout(new BorderLayout());
			this.list = list;
			this.add(list,BorderLayout.CENTER);
		}

		public EditableList getList(){
			return list;
		}

		public void setOK(boolean value){
			isOK = value;
		}

		public boolean isOK(){
			return isOK;
		}
	}

	private PropertyDialog propDialog;
	private List<EditableListItem> targetObjectTypes;
	private List<String> propertyList;
    /**
     * rdfs:label is the property used when no target property has been chosen.
     */
    private final static String DEFAULT_PROPERTY_TYPE = "http://www.w3.org/2000/01/rdf-schema#label";

	private boolean awakePropertyListPopup(Point p) {
		// The dialog edits a copy in a new model, so the target list changes only when the dialog
		// is confirmed.
		DefaultListModel model = new DefaultListModel();
		for(EditableListItem tp : getTargetPropertyListItem()) {
			model.addElement(tp);
		}
		EditableList properties = new EditableList(model);
		propDialog = new PropertyDialog(parent, properties);
		properties.getTextField().addKeyListener(new KeyAdapter(){
			@Override
			public void keyReleased(KeyEvent e) {
				// Candidates are fetched lazily, and the list may still be null while the first
				// fetch is pending.
				List<String> propList = getPropertyList();
				String word = ((JTextField)e.getSource()).getText();
				// Suggestions start at three typed characters, and only fewer than 20 hits are
				// listed, e.g. "lab" with 5 hits shows 5; shorter input hides any open suggestion
				// popup.
				if(word.length()>2) {
					List<String> candidates = StringUtil.getPartHitString(propList, word);
					if(candidates.size()<20) {
						// 候補を出す
						awakeCandidateList(candidates,propDialog.getList().getTextField().getLocationOnScreen());
					}
				}else {
					if(popup!=null) {
						popup.setVisible(false);
						popup = null;
					}
				}
			}
		});
		// Repacking on each add or remove resizes the dialog to fit the list.
		properties.getModel().addListDataListener(new ListDataListener(){
			@Override
			public void intervalRemoved(ListDataEvent e) {
				propDialog.pack();
			}
			@Override
			public void intervalAdded(ListDataEvent e) {
				propDialog.pack();
			}
			@Override
			public void contentsChanged(ListDataEvent e) {}
		});
		properties.getTextField().addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// Enter on an empty field confirms and closes the dialog; Enter with text does not
				// close it.
				if(propDialog.getList().getTextField().getText().isEmpty()) {
					propDialog.setOK(true);
					propDialog.setVisible(false);
				}
			}
		});
		propDialog.setLocation(p);
		propDialog.pack();
		// DOCUMENT_MODAL blocks input to the owning window, and setVisible(true) returns only once
		// the dialog is hidden.
		propDialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		propDialog.setVisible(true);
		propDialog.dispose();
		// Hides a candidate popup that may still be showing after the dialog closes.
		if(popup!=null) popup.setVisible(false);
		if(!propDialog.isOK()) return false;
		model = properties.getModel();
		// The confirmed list replaces the targets in the model's order, keeping only
		// EditableListItem elements.
		getTargetPropertyListItem().clear();
		for(int i=0;i<model.getSize();i++) {
			Object item = model.getElementAt(i);
			if(item instanceof EditableListItem) {
				getTargetPropertyListItem().add((EditableListItem)item);
			}
		}
		return true;
	}

	/**
	 * Guards against starting a second property fetch while one is pending; popup is the shared
	 * candidate list that awakeCandidateList replaces.
	 */
	private boolean isProcessingProperty = false;
	JPopupMenu popup;
	/**
	 * Returns null until the first asynchronous fetch finishes, then the cached list; the fetch
	 * uses the selector's defaults without a dialog.
	 */
	private List<String> getPropertyList(){
		if(propertyList==null && !isProcessingProperty) {
			try {
				ThreadedSparqlAccessor tsa = createSparqlAccessor(false);
				if(tsa!=null) {
					isProcessingProperty = true;
					// Exceptions from creating or starting the fetch are swallowed, and the method
					// returns the current value, which may be null.
					tsa.findPropertyList(
							new SparqlResultListener(){
								@Override
								public void uncaughtException(Thread t, Throwable e) {
						            JOptionPane.showMessageDialog(
						            		parent,
						            		"Execute error:" + e.getMessage(),"Error",
						       				JOptionPane.ERROR_MESSAGE);
						            // A failed fetch is no longer pending, so the next call asks again.
						            isProcessingProperty = false;
								}
								@Override
								public void resultReceived(SparqlResultSet resultSet) {
									propertyList = new ArrayList<String>();
									Map<String, List<Map<String, RDFNode>>> resultByEndpoint = resultSet.getResult();
									// Collects the key strings of each row map across all
									// endpoints, deduplicated with contains and kept in first-seen
									// order.
									for ( List<Map<String, RDFNode>> results : resultByEndpoint.values() ) {
										for ( Map<String, RDFNode> result: results) {
											for( String nodeStr : result.keySet() ) {
												if(nodeStr!=null) {
													if(!propertyList.contains(nodeStr)) propertyList.add(nodeStr);
												}
											}
										}
									}
									// Cleared after the list is assigned, so no further fetch
									// starts once propertyList is set.
									isProcessingProperty = false;
								}
							}
					);
				}
			} catch (Exception e) {
				// DO NOTHING
			}
		}
		return propertyList;
	}

	private List<EditableListItem> getTargetPropertyListItem() {
		// Lazily seeded with a single rdfs:label item so the dialog never opens empty.
		if(targetObjectTypes==null) {
			targetObjectTypes = new ArrayList<EditableListItem>();
			targetObjectTypes.add(new EditableListItem(DEFAULT_PROPERTY_TYPE,false));
		}
		return targetObjectTypes;
	}

	private void awakeCandidateList(List<String> candidates, Point p) {
		// Hides the previous suggestion popup before building a new one for the latest input.
		if(popup!=null){
			popup.setVisible(false);
		}
		popup = new JPopupMenu();
		for(String candidate : candidates){
			JMenuItem item = new JMenuItem(candidate);
			item.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
		        	// Choosing a candidate copies its text into the dialog's input field and
		        	// discards the popup.
		        	propDialog.getList().getTextField().setText(((JMenuItem)e.getSource()).getText());
		        	popup.setVisible(false);
					popup = null;
				}
			});
			popup.add(item);
		}
		// Placed 400 pixels right of and 20 below the field's screen position, e.g. a field at
		// (100,300) gives (500,320).
		popup.setLocation(p.x+400,p.y+20);
		popup.setVisible(true);
	}


    /**
     * サブジェクト履歴を初期化します。
     */
    private void initHistory(){
    	history = new ArrayList<String>();
    	// -1 means no subject viewed yet, so neither hasPrev nor hasNext is true for the empty
    	// list.
    	historyIndex = -1;
        updateButtonStates();
    }

    /**
     * サブジェクト履歴を追加します.
     * @param item
     */
    private void addHistory(String item){
    	// Adding after stepping back drops the forward entries, e.g. [a,b,c] at index 0 plus d
    	// gives [a,d] at index 1.
    	if(historyIndex>=0&&historyIndex<history.size()-1){
    		for(int i=history.size()-1;i>historyIndex;i--)
    			history.remove(i);
    	}
    	history.add(item);
    	historyIndex++;
        updateButtonStates();
    }

    /**
     * 前のサブジェクト履歴を取得します。
     * @return
     */
    private String getPrev(){
    	if(hasPrev()){
    		// The index moves before the button states refresh, so the arrows match the entry
    		// returned.
    		historyIndex--;
            updateButtonStates();
    		return history.get(historyIndex);
    	}
    	return null;
    }

    /**
     * 次のサブジェクト履歴を取得します。
     * @return
     */
    private String getNext(){
    	if(hasNext()) {
        	historyIndex++;
            updateButtonStates();
    		return history.get(historyIndex);
    	}
    	return null;
    }

    /**
     * 履歴移動ボタンの有効状態を更新します.
     */
    private void updateButtonStates(){
    	// Both arrows stay disabled while a query runs, whatever history holds.
    	if(!processing) {
        	getPrevButton().setEnabled(hasPrev());
        	getNextButton().setEnabled(hasNext());
    	}else {
        	getPrevButton().setEnabled(false);
        	getNextButton().setEnabled(false);
    	}
    }

    /**
     * 過去に遡れる履歴があるかどうかを返します.
     * @return
     */
    private boolean hasPrev(){
    	if(0==history.size()) return false;
    	// Index 0 cannot step back further; stepping back to it restores the full subject list.
    	if(historyIndex>0) return true;
    	return false;
    }

    /**
     * 先に進める履歴があるかどうかを返します.
     * @return
     */
    private boolean hasNext(){
    	// With -1 and an empty list, 0 < 0 fails, so the forward arrow starts disabled.
    	if(historyIndex+1<history.size()) return true;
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
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					setProcessing(true);
					// page is decremented before multiplying, e.g. limit 100 on page 2 moves to
					// page 1 at offset 100; the arrow is enabled only while page is not 0.
					sa.findSubject(
							word,
							fullMatch,
							limit,
							limit*(--page),
							type,
							getTargetPropertyList(),
							createSparqlResultListener());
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
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					setProcessing(true);
					// page is incremented before multiplying, e.g. limit 100 on page 0 moves to
					// page 1 at offset 100.
					sa.findSubject(
							word,
							fullMatch,
							limit,
							limit*(++page),
							type,
							getTargetPropertyList(),
							createSparqlResultListener());
				}

			});
		}
		return limitNextButton;
	}

	private void initLimit() {
		// Each keyword search starts on page 0 with the limit selected at that moment.
		limit = getLimit();
		page = 0;
	}

	private String[] getTargetPropertyList() {
		List<String> ret = new ArrayList<String>();
		// Reads the field directly, so before the property dialog is first opened the default
		// rdfs:label is sent; an emptied list falls back to it too.
		if(targetObjectTypes!=null && targetObjectTypes.size()>0) {
			for(EditableListItem item : targetObjectTypes) {
				ret.add(item.text);
			}
		}else {
			ret.add(DEFAULT_PROPERTY_TYPE);
		}
		return ret.toArray(new String[0]);
	}

	private void updateLimitButtonStates() {
    	// The LIMIT arrows work only when LIMIT is ticked and nothing is running: back when past
    	// page 0, forward when the last result reported more rows.
    	if(!processing && getLimitEnableCheckBox().isSelected()) {
    		getLimitPrevButton().setEnabled(page != 0);
    		getLimitNextButton().setEnabled(hasLimitNext);
    	}else {
    		getLimitPrevButton().setEnabled(false);
    		getLimitNextButton().setEnabled(false);
    	}
	}
}
