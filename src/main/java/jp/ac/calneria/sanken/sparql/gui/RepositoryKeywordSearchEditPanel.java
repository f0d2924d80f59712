/*
 * Builds a Swing panel that searches an RDF repository by keyword, lists the matching subjects,
 * shows a chosen subject's predicate and object pairs, and lets the user add, edit or delete those
 * triples. doSearch reads the keyword and options and asks SparqlAccessorFactory for an accessor.
 * When that accessor is an AllegroAccessor, doSearch wraps it in an AllegroEditor and starts
 * findSubject, whose listener fills the subject list from each row's "s" binding. Double-clicking
 * a subject or an object runs findSubjectTriple, whose listener fills the table through
 * setResults, and the right-click menu edits through the shared AllegroEditor and the editing
 * Triple. The processing flag blocks a second query while one runs, and the history and page
 * fields drive the two pairs of arrow buttons.
 */
package jp.ac.calneria.sanken.sparql.gui;

import com.hp.hpl.jena.rdf.model.RDFNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.DefaultTableModel;

import jp.ac.calneria.sanken.sparql.AllegroAccessor;
import jp.ac.calneria.sanken.sparql.EndpointSettings;
import jp.ac.calneria.sanken.sparql.EndpointSettingsManager;
import jp.ac.calneria.sanken.sparql.SparqlAccessorFactory;
import jp.ac.calneria.sanken.sparql.SparqlQueryListener;
import jp.ac.calneria.sanken.sparql.SparqlResultListener;
import jp.ac.calneria.sanken.sparql.SparqlResultSet;
import jp.ac.calneria.sanken.sparql.ThreadedSparqlAccessor;
import jp.ac.calneria.sanken.sparql.edit.AllegroEditor;
import jp.ac.calneria.sanken.util.EditableList;
import jp.ac.calneria.sanken.util.EditableListItem;
import jp.ac.calneria.sanken.util.StringUtil;

/**
 * Search-and-edit panel placed inside a SparqlAccessorForm, which receives log text, the
 * processing state and each triple result set.
 */
public class RepositoryKeywordSearchEditPanel extends javax.swing.JPanel
{
	private static final long serialVersionUID = 1L;

	private javax.swing.JPanel keywordPanel = null;

	private javax.swing.JLabel keywordLabel = null;

	private javax.swing.JTextField keywordTextField = null;

	private javax.swing.JList subjectList = null;

	private javax.swing.JScrollPane subjectScrollPane = null;

	private javax.swing.JPanel centerPanel = null;

	private javax.swing.JPanel footerPanel = null;

	private javax.swing.JScrollPane resultListScrollPane = null;

	private javax.swing.JTable resultList = null;

	private javax.swing.JButton runQueryButton = null;

	private javax.swing.JSplitPane mainSplitPane = null;

	private javax.swing.JPanel optionPanel = null;

	private javax.swing.JPanel findTypePanel = null;

	private javax.swing.JRadioButton fullMatchRadioButton = null;

	private javax.swing.JRadioButton partMatchRadioButton = null;

	private javax.swing.JSeparator findSeparator = null;

	/**
	 * True from the moment a query is issued until its listener or exception() calls
	 * setProcessing(false); doSearch and findSubjectTriple return early while it is set.
	 */
	private boolean processing = false;

	private javax.swing.JPanel headerPanel = null;

	private javax.swing.JPanel limitPanel = null;

	private javax.swing.JCheckBox limitEnableCheckBox = null;

	private javax.swing.JLabel limitLabel = null;

	private javax.swing.JComboBox limitComboBox = null;

	private javax.swing.JRadioButton findSubjectRadioButton = null;

	private javax.swing.JRadioButton findObjectRadioButton = null;

	private javax.swing.JRadioButton findAllRadioButton = null;

	private javax.swing.JRadioButton findLabelObjectRadioButton = null;

	/**
	 * Set by the query listener when a query is sent, and read by the subject result listener to
	 * log the elapsed milliseconds.
	 */
	private Date fromDate;

	private JPanel movePanel = null;

	private JButton prevButton = null;

	private JButton nextButton = null;

	private JPanel limitMainPanel = null;

	private JButton limitPrevButton = null;

	private JButton limitNextButton = null;

	/**
	 * Receives log lines, the processing state and triple results, and supplies the current
	 * endpoint name used to look up settings.
	 */
	private SparqlAccessorForm parent;

	private DefaultListModel listModel;

	private DefaultTableModel tableModel;

	/**
	 * Created by doSearch only when the accessor is an AllegroAccessor; findSubjectTriple, the
	 * paging buttons and the add, edit and delete actions all use it, so they depend on a search
	 * having run first.
	 */
	private AllegroEditor allegroEditor;

	/**
	 * Subject whose triples are shown, plus the predicate, object and table row last picked by a
	 * right click; the popup actions read it when they fire.
	 */
	private Triple editing = null;

	/**
	 * Position in history of the subject now shown: initHistory sets it to -1 and the first
	 * addHistory raises it to 0.
	 */
	private int historyIndex = 0;

	/**
	 * Subjects opened by double-click, in order; it is replaced by a new empty list on each new
	 * search.
	 */
	private List<String> history;

	/**
	 * Full subject list from the last keyword search, restored when the back button returns to
	 * history entry 0.
	 */
	private List<RDFNode> subjectHistoryList;

	/**
	 * Page size captured at search time, null when LIMIT is off; the page buttons multiply it by
	 * page to get the offset.
	 */
	private Integer limit = null;

	/**
	 * Zero-based result page; the offset sent to findSubject is limit * page, so with limit 250
	 * page 2 starts at row 500.
	 */
	private int page = 0;

	/**
	 * word, fullMatch and type keep the criteria of the last search so that the page buttons
	 * repeat the same query with a new offset.
	 */
	private String word;

	private boolean fullMatch = false;

	private int type;

	/**
	 * Taken from the last subject result set; it enables the next-page button.
	 */
	private boolean hasLimitNext = false;

	/**
	 * Property used when no target property list has been set or when that list is empty.
	 */
	private static final String DEFAULT_PROPERTY_TYPE = "http://www.w3.org/2000/01/rdf-schema#label";

	private PropertyDialog propDialog;

	/**
	 * Properties the specific-object search targets; created lazily by getTargetPropertyListItem
	 * with the default label property.
	 */
	private List<EditableListItem> targetObjectTypes;

	/**
	 * This is the constructor
	 */
	public RepositoryKeywordSearchEditPanel(SparqlAccessorForm parent)
	{
		// initialize() runs before parent is assigned, so it must only build components; parent is
		// used later, by listeners and setProcessing.
		super();
		initialize();
		this.parent = parent;
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize()
	{
		this.setSize(300, 200);
		this.setLayout(new java.awt.BorderLayout());
		this.add(getHeaderPanel(), java.awt.BorderLayout.NORTH);
		this.add(getMainSplitPane(), java.awt.BorderLayout.CENTER);
	}

	/**
	 * This method initializes mainSplitPane
	 * 
	 * @return javax.swing.JSplitPane
	 */
	private javax.swing.JSplitPane getMainSplitPane()
	{
		if (mainSplitPane == null)
		{
			// Subject list on top and the triple table below, with the divider placed 200 pixels
			// from the top.
			mainSplitPane = new javax.swing.JSplitPane(
					javax.swing.JSplitPane.VERTICAL_SPLIT, getCenterPanel(),
					getFooterPanel());
			mainSplitPane.setDividerLocation(200);
		}
		return mainSplitPane;
	}

	/**
	 * This method initializes keywordPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getKeywordPanel()
	{
		if (keywordPanel == null)
		{
			keywordPanel = new javax.swing.JPanel();
			keywordPanel.setLayout(new java.awt.BorderLayout());
			keywordLabel = new javax.swing.JLabel();
			keywordLabel.setText("Enter Keyword");
			keywordPanel.add(keywordLabel, java.awt.BorderLayout.WEST);
			keywordPanel.add(getKeywordTextField(),
					java.awt.BorderLayout.CENTER);
			keywordPanel.add(getRunQueryButton(), java.awt.BorderLayout.EAST);
		}
		return keywordPanel;
	}

	/**
	 * This method initializes optionPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getOptionPanel()
	{
		if (optionPanel == null)
		{
			optionPanel = new javax.swing.JPanel();
			optionPanel.setLayout(new java.awt.BorderLayout());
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
	private javax.swing.JPanel getFindTypePanel()
	{
		if (findTypePanel == null)
		{
			java.awt.FlowLayout flowLayout = new java.awt.FlowLayout();
			flowLayout.setHgap(10);
			flowLayout.setVgap(0);
			findTypePanel = new javax.swing.JPanel();
			findTypePanel.setLayout(flowLayout);
			// Two independent button groups: Full Match or Part Match for the match mode, and the
			// four find-type buttons for the target. The defaults are Full Match and Find Subject.
			findTypePanel.add(getFullMatchRadioButton(), null);
			findTypePanel.add(getPartMatchRadioButton(), null);
			findTypePanel.add(getFindSeparator(), null);
			findTypePanel.add(getFindAllRadioButton(), null);
			findTypePanel.add(getFindSubjectRadioButton(), null);
			findTypePanel.add(getFindObjectRadioButton(), null);
			findTypePanel.add(getFindLabelObjectRadioButton(), null);
			javax.swing.ButtonGroup bg = new javax.swing.ButtonGroup();
			bg.add(getFullMatchRadioButton());
			bg.add(getPartMatchRadioButton());
			getFullMatchRadioButton().setSelected(true);
			javax.swing.ButtonGroup bg2 = new javax.swing.ButtonGroup();
			bg2.add(getFindAllRadioButton());
			bg2.add(getFindSubjectRadioButton());
			bg2.add(getFindObjectRadioButton());
			bg2.add(getFindLabelObjectRadioButton());
			getFindSubjectRadioButton().setSelected(true);
		}
		return findTypePanel;
	}

	/**
	 * 完全一致検索かどうか
	 * @return
	 */
	private boolean isFullMatch()
	{
		// Part Match is the only other member of its group, so false here means a partial match.
		return getFullMatchRadioButton().isSelected();
	}

	/**
	 * 
	 * @return 検索タイプ
	 * @see AllegroAccessor
	 */
	private int getFindType()
	{
		// 1:Subject 2:All Object 3:Specific Object 0:All
		if (getFindSubjectRadioButton().isSelected())
		{
			// Find All is created disabled and nothing here enables it, so from the UI this method
			// returns 1, 2 or 3.
			return 1;
		}
		else if (getFindObjectRadioButton().isSelected())
		{
			return 2;
		}
		else if (getFindLabelObjectRadioButton().isSelected())
		{
			return 3;
		}
		else
		{
			return 0;
		}
	}

	/**
	 * This method initializes fullMatchRadioButton
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private javax.swing.JRadioButton getFullMatchRadioButton()
	{
		if (fullMatchRadioButton == null)
		{
			fullMatchRadioButton = new javax.swing.JRadioButton("Full Match");
		}
		return fullMatchRadioButton;
	}

	/**
	 * This method initializes partMatchRadioButton
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private javax.swing.JRadioButton getPartMatchRadioButton()
	{
		if (partMatchRadioButton == null)
		{
			partMatchRadioButton = new javax.swing.JRadioButton("Part Match");
		}
		return partMatchRadioButton;
	}

	/**
	 * This method initializes findSeparator
	 * 
	 * @return javax.swing.JSeparator
	 */
	private javax.swing.JSeparator getFindSeparator()
	{
		if (findSeparator == null)
		{
			findSeparator = new javax.swing.JSeparator(
					javax.swing.SwingConstants.VERTICAL);
			findSeparator.setPreferredSize(new java.awt.Dimension(5, 20));
		}
		return findSeparator;
	}

	/**
	 * This method initializes keywordTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	private javax.swing.JTextField getKeywordTextField()
	{
		if (keywordTextField == null)
		{
			keywordTextField = new javax.swing.JTextField();
			// Enter pressed in the field starts the same search as the Find button; doSearch
			// ignores it while a query is running.
			keywordTextField.addKeyListener(new java.awt.event.KeyAdapter()
			{
				public void keyTyped(java.awt.event.KeyEvent e)
				{
					if (e.getKeyChar() == '\n')
					{
						doSearch();
					}
				}
			});
		}
		return keywordTextField;
	}

	/**
	 * 
	 * @return 検索対象
	 */
	public String getFindWord()
	{
		return getKeywordTextField().getText();
	}

	/**
	 * This method initializes subjectList
	 * 
	 * @return javax.swing.JList
	 */
	private javax.swing.JList getSubjectList()
	{
		if (subjectList == null)
		{
			subjectList = new JList();
			subjectList.addMouseListener(new java.awt.event.MouseAdapter()
			{
				public void mouseClicked(java.awt.event.MouseEvent e)
				{
					// A double click opens the clicked subject's triples. History is recorded only
					// when findSubjectTriple actually started a query, so clicks made while
					// processing add nothing.
					if (e.getClickCount() >= 2)
					{
						RDFNode subject = (RDFNode) getSubjectList()
								.getSelectedValue();
						if (findSubjectTriple(subject.toString())){
							addHistory(subject.toString());
							// Replaces the Triple that findSubjectTriple built with one that holds
							// the list's own RDFNode rather than a new resource.
							editing = new Triple(subject, null, null);
						}
					}
				}
			});
		}
		return subjectList;
	}

	/**
	 * Listener for a subject's triples: it clears the processing flag, then lays the rows into the
	 * table through setResults, which also passes them to the parent.
	 */
	private SparqlResultListener createSubjectTripleListener(){
		return new SparqlResultListener()
		{
			public void resultReceived(SparqlResultSet result)
			{
				setProcessing(false);
				setResults(result);
			}

			public void uncaughtException(Thread t, Throwable e)
			{
				exception(e);
			}
		};
	}
	/**
	 * サブジェクトリストを再設定
	 * @param obj
	 */
	private void setSubjectList(String obj){
		// Shows a single subject as the whole list. It does not touch subjectHistoryList, so the
		// back button can still restore the full search result.
		listModel = new DefaultListModel();
		listModel.addElement(obj);
		getSubjectList().setModel(listModel);
	}

	/**
	 * サブジェクトリストを再設定
	 * @param list
	 */
	public void setSubjectList(List<RDFNode> list)
	{
		// Kept as the full search result that the back button restores when it reaches history
		// entry 0.
		subjectHistoryList = list;
		listModel = new DefaultListModel();
		for (RDFNode item : list)
		{
			listModel.addElement(item);
		}
		getSubjectList().setModel(listModel);
	}

	/**
	 * This method initializes subjectScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private javax.swing.JScrollPane getSubjectScrollPane()
	{
		if (subjectScrollPane == null)
		{
			subjectScrollPane = new javax.swing.JScrollPane(getSubjectList());
		}
		return subjectScrollPane;
	}

	/**
	 * This method initializes centerPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getCenterPanel()
	{
		if (centerPanel == null)
		{
			centerPanel = new javax.swing.JPanel();
			centerPanel.setLayout(new java.awt.BorderLayout());
			centerPanel.add(getSubjectScrollPane(),
					java.awt.BorderLayout.CENTER);
		}
		return centerPanel;
	}

	/**
	 * This method initializes footerPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getFooterPanel()
	{
		if (footerPanel == null)
		{
			footerPanel = new javax.swing.JPanel();
			footerPanel.setLayout(new java.awt.BorderLayout());
			footerPanel.add(getResultListScrollPane(),
					java.awt.BorderLayout.CENTER);
		}
		return footerPanel;
	}

	/**
	 * This method initializes resultListScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private javax.swing.JScrollPane getResultListScrollPane()
	{
		if (resultListScrollPane == null)
		{
			resultListScrollPane = new javax.swing.JScrollPane(
					getResultList());
		}
		return resultListScrollPane;
	}

	/**
	 * This method initializes resultList
	 * 
	 * @return javax.swing.JTable
	 */
	private javax.swing.JTable getResultList()
	{
		if (resultList == null)
		{
			resultList = new javax.swing.JTable();
			// Removing the default editor for Object cells stops in-place editing; all changes go
			// through the popup actions instead.
			resultList.setDefaultEditor(Object.class, null);
			resultList.addMouseListener(new java.awt.event.MouseAdapter()
			{
				public void mouseClicked(java.awt.event.MouseEvent e)
				{
					if (e.getClickCount() >= 2)
					{
						// A double click on a row takes its column-1 value, the object, as the
						// next subject: the list is reduced to that one entry and its triples are
						// loaded.
						int index = resultList.getSelectedRow();
						String o = resultList.getValueAt(index, 1).toString();
						setSubjectList(o);
						if (findSubjectTriple(o)){
							addHistory(o);
						}
					}
					else
					{
						// Single clicks matter only once a subject's triples are shown, that is,
						// once editing holds a subject.
						if (editing == null)
						{
							return;
						}
						if (SwingUtilities.isRightMouseButton(e))
						{
							// The row under the pointer: a right click does not select, so the
							// selection may be another row or none.
							int index = resultList.rowAtPoint(e.getPoint());
							if (index < 0)
							{
								return;
							}
							// Column 0 is taken as the predicate and column 1 as the object,
							// matching the two-column rows that the add and edit actions insert.
							RDFNode p = (RDFNode) resultList.getValueAt(index, 0);
							RDFNode o = (RDFNode) resultList.getValueAt(index, 1);
							editing.p = p;
							editing.o = o;
							// The row index is stored so that the chosen menu action updates that
							// same table row after the repository change succeeds.
							editing.index = index;
							// 右クリックメニュー
							showPopup(e.getComponent(), e.getX(), e.getY());
						}
						System.out.println("s:p:o" + editing.s + ":" + editing.p
								+ ":" + editing.o);
						allegroEditor.close();
					}
				}
			});
		}
		return resultList;
	}

	/**
	 * Builds a new three-item menu on each right click; each action reads editing.index when it
	 * fires, so it acts on the row that was right-clicked last.
	 */
	private void showPopup(Component c, int x, int y)
	{
		JPopupMenu menu = new JPopupMenu();
		JMenuItem add = new JMenuItem("Add New Object to This Subject");
		add.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				addNewTriple(editing.index);
			}
		});
		JMenuItem edit = new JMenuItem("Edit This Triple");
		edit.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				editCurrentTriple(editing.index);
			}
		});
		JMenuItem delete = new JMenuItem("Delete This Triple");
		delete.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				// 削除の場合、確認ダイアログを出す
				int result = JOptionPane.showConfirmDialog(null,
						"Delete this Triple", null,
						JOptionPane.OK_CANCEL_OPTION);
				if (result == JOptionPane.OK_OPTION)
				{
					if (deleteCurrentTriple(editing.index))
					{
						JOptionPane.showMessageDialog(null, "Delete Succeed.");
					}
					else
					{
						JOptionPane.showMessageDialog(null, "Delete Failed.");
					}
				}
			}
		});
		menu.add(add);
		menu.add(edit);
		menu.add(delete);
		menu.show(c, x, y);
	}

	/**
	 * 選択しているＳをＳＰＯに持つトリプルを新規作成する
	 * @return
	 */
	private boolean addNewTriple(int index)
	{

		try
		{
			// Opens the triple dialog with the current subject and the clicked predicate filled in
			// and the object left empty.
			TripleEditDialog ted = new TripleEditDialog(editing.s, editing.p, null,
					allegroEditor.getModel());
			ted.setVisible(true);
			// The result is read as soon as setVisible returns, so ted.ok and the getters describe
			// what the user confirmed.
			if (!ted.ok)
			{
				return false;
			}
			RDFNode s = ted.getSubject();
			RDFNode p = ted.getProperty();
			RDFNode o = ted.getObject();
			// A triple with any missing part is refused with a message before anything is sent to
			// the repository.
			if (s == null || p == null || o == null)
			{
				JOptionPane.showMessageDialog(null, "Wrong Triple. s:[" + s + "] p:[" + p
						+ "] o:[" + o + "]");
				return false;
			}

			// The table changes only after the repository add succeeds. The new pair is inserted
			// at the clicked row's position, pushing that row down one place.
			if (allegroEditor.add(s, p, o) == false)
			{
				return false;
			}
			((DefaultTableModel) getResultList().getModel()).insertRow(index, new Object[]{
					p, o});
		}
		catch (Exception e)
		{
			// Errors reach the user through exception(), which also clears the processing flag.
			e.printStackTrace();
			exception(e);
			return false;
		}

		return true;
	}

	/**
	 * 選択しているSPOの要素を修正する
	 * @return
	 */
	private boolean editCurrentTriple(int index)
	{

		try
		{
			// The dialog starts with all three parts of the clicked triple, and those same old
			// values are passed to edit() so the repository can match the triple being replaced.
			TripleEditDialog ted = new TripleEditDialog(editing.s, editing.p, editing.o,
					allegroEditor.getModel());
			ted.setVisible(true);
			if (!ted.ok)
			{
				return false;
			}
			RDFNode s = ted.getSubject();
			RDFNode p = ted.getProperty();
			RDFNode o = ted.getObject();
			if (s == null || p == null || o == null)
			{
				JOptionPane.showMessageDialog(null, "Wrong Triple. s:[" + s + "] p:[" + p
						+ "] o:[" + o + "]");
				return false;
			}

			if (allegroEditor.edit(editing.s, editing.p, editing.o, s, p, o) == false)
			{
				return false;
			}
			((DefaultTableModel) getResultList().getModel()).removeRow(index);
			((DefaultTableModel) getResultList().getModel()).insertRow(index, new Object[]{
					p, o});
		}
		catch (Exception e)
		{
			exception(e);
			return false;
		}

		return true;
	}

	/**
	 * 選択しているSPOの削除を行う
	 * @return
	 */
	private boolean deleteCurrentTriple(int index)
	{
		try
		{
			// Deletes the exact triple built from the current subject and the right-clicked row's
			// predicate and object, then drops that row from the table.
			if (allegroEditor.delete(editing.s, editing.p, editing.o) == false)
			{
				return false;
			}
			((DefaultTableModel) getResultList().getModel()).removeRow(index);
		}
		catch (Exception e)
		{
			exception(e);
			return false;
		}

		return true;
	}

	/**
	 * 検索結果からテーブルに設定
	 * @param result
	 */
	public void setResults(SparqlResultSet result)
	{
		// A null, missing or empty result clears the table and returns without notifying the
		// parent; doSearch and findSubjectTriple use setResults(null) to empty the table before a
		// query.
		if (result == null || result.getDefaultResult() == null
				|| result.getDefaultResult().size() == 0)
		{
			tableModel = new DefaultTableModel();
			getResultList().setModel(tableModel);
			return;
		}
		List<Map<String, RDFNode>> list = result.getDefaultResult();
		// Column names come from the keys of the first row only. A later row that lacks one of
		// those keys gets a null cell, and any extra key it has is not shown.
		Map<String, RDFNode> columns = list.get(0);
		List<String> clm = new ArrayList<String>();
		for (String key : columns.keySet())
		{
			clm.add(key);
		}
		tableModel = new DefaultTableModel(clm.toArray(new String[0]), 0)
		{
			private static final long serialVersionUID = -6279650186089279390L;

			public boolean isCellEditable(int row, int col)
			{
				return false;
			}
		};
		for (Map<String, RDFNode> r : list)
		{
			List<Object> row = new ArrayList<Object>();
			for (String key : clm)
			{
				RDFNode node = r.get(key);
				row.add(node);
			}
			tableModel.addRow(row.toArray(new Object[0]));
		}
		getResultList().setModel(tableModel);
		// The parent receives every non-empty result shown here.
		parent.setResults(result);
	}

	/**
	 * 処理中フラグを設定。再クエリ中はUIを制限
	 * @param b
	 */
	private void setProcessing(boolean b)
	{
		// The flag is stored before the button updates run, because updateButtonStates and
		// updateLimitButtonStates read processing to decide whether to disable the arrows.
		this.processing = b;
		getSubjectList().setEnabled(!b);
		getRunQueryButton().setEnabled(!b);
		getResultList().setEnabled(!b);
		getKeywordTextField().setEnabled(!b);
		getFullMatchRadioButton().setEnabled(!b);
		getPartMatchRadioButton().setEnabled(!b);
		getFindSubjectRadioButton().setEnabled(!b);
		getFindObjectRadioButton().setEnabled(!b);
		getFindLabelObjectRadioButton().setEnabled(!b);
		// Both arrow pairs are recomputed here; the history arrows need history to be non-null,
		// which initHistory ensures before the first call.
		updateButtonStates();
		updateLimitButtonStates();
		parent.setProcessing(b);
	}

	/**
	 * 再クエリ中かどうか判定
	 * @return
	 */
	private boolean isProcessing()
	{
		return this.processing;
	}

	/**
	 * This method initializes runQueryButton
	 * 
	 * @return javax.swing.JButton
	 */
	private javax.swing.JButton getRunQueryButton()
	{
		if (runQueryButton == null)
		{
			runQueryButton = new javax.swing.JButton("Find");
			runQueryButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					doSearch();
				}
			});
		}
		return runQueryButton;
	}

	private void doSearch()
	{
		// Ignored while a query is running, so a second Enter or Find click cannot start a
		// parallel search.
		if (isProcessing())
		{
			// do nothing.
			return;
		}
		// The order matters: initHistory must create the history list before setProcessing reaches
		// hasPrev, and initLimit resets page to 0 so the first request asks for offset 0.
		initHistory();
		initLimit();
		setResults(null);
		setProcessing(true);
		// Settings are looked up by the parent's current endpoint name and passed to the factory
		// with a listener that logs each query and starts the timer.
		EndpointSettings setting = EndpointSettingsManager.instance
				.getSetting(parent.getCurrentEndPoint());
		ThreadedSparqlAccessor sa = SparqlAccessorFactory.createSparqlAccessor(setting,
				new SparqlQueryListener()
				{

					public void sparqlExecuted(String query)
					{
						fromDate = new Date();
						parent.addLogText("----------------");
						parent.addLogText(query);
					}
				});
		try
		{

			// Captured into fields so the page buttons can resend the same query; limit gets the
			// same value initLimit just stored.
			word = getFindWord();
			fullMatch = isFullMatch();
			limit = getLimit();
			type = getFindType();

			if (sa instanceof AllegroAccessor)
			{
				allegroEditor = new AllegroEditor((AllegroAccessor) sa, setting
						.getRepositoryURL(), setting.getRepository(), setting.getUser(),
						setting.getPass());
				// With paging on, the offset is limit * page, which is 0 here since initLimit just
				// reset page; with paging off, both limit and offset are null.
				sa.findSubject(word, fullMatch, limit, limit != null ? limit * page : null, type,
						getTargetPropertyList(), createSparqlResultListener());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			exception(e);
		}
	}
	
	/**
	 * Listener for keyword searches, shared by doSearch and both page buttons.
	 */
	private SparqlResultListener createSparqlResultListener(){
		return new SparqlResultListener()
		{

			public void resultReceived(SparqlResultSet resultSet)
			{
				// hasLimitNext is stored before setProcessing(false), because that call reads it
				// to enable the next-page button.
				hasLimitNext = resultSet.isHasNext();
				List<Map<String, RDFNode>> result = resultSet.getDefaultResult();
				Date now = new Date();
				// Elapsed time from the query listener's send timestamp, in milliseconds.
				long time = now.getTime() - fromDate.getTime();
				parent.addLogText("---------------- result:" + time + " ms");
				List<RDFNode> resultList = new ArrayList<RDFNode>();
				for (Map<String, RDFNode> item : result)
				{
					// Each result row contributes its "s" binding; a row without one adds a null
					// entry to the list.
					RDFNode node = item.get("s");
					resultList.add(node);
				}
				// Also stores the list as subjectHistoryList, so back navigation can restore this
				// page of subjects.
				setSubjectList(resultList);
				setProcessing(false);
			}

			public void uncaughtException(Thread t, Throwable e)
			{
				exception(e);
			}
		};
	}

	/**
	 * エラー表示
	 * @param e
	 */
	private void exception(Throwable e)
	{
		// Shows the message over the parent form and then clears the processing flag, so the
		// controls become usable again after a failure.
		javax.swing.JOptionPane.showMessageDialog(parent, "Execute error:"
				+ e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		setProcessing(false);
	}

	/**
	 * This method initializes headerPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getHeaderPanel()
	{
		if (headerPanel == null)
		{
			// Layout: history arrows at the west, keyword field and Find button in the center,
			// match, target and limit options below.
			headerPanel = new javax.swing.JPanel();
			headerPanel.setLayout(new java.awt.BorderLayout());
			headerPanel.add(getKeywordPanel(), java.awt.BorderLayout.CENTER);
			headerPanel.add(getOptionPanel(), java.awt.BorderLayout.SOUTH);
			headerPanel.add(getMovePanel(), java.awt.BorderLayout.WEST);
		}
		return headerPanel;
	}

	/**
	 * This method initializes limitPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private javax.swing.JPanel getLimitPanel()
	{
		if (limitPanel == null)
		{
			limitLabel = new javax.swing.JLabel();
			limitLabel.setText(" LIMIT  ");
			// The label starts disabled, matching the combo box, until the checkbox is ticked.
			limitLabel.setEnabled(false);
			limitPanel = new javax.swing.JPanel();
			limitPanel.setLayout(new java.awt.BorderLayout());
			limitPanel.add(getLimitEnableCheckBox(), java.awt.BorderLayout.WEST);
			limitPanel.add(limitLabel, java.awt.BorderLayout.CENTER);
			limitPanel.add(getLimitMainPanel(), java.awt.BorderLayout.EAST);
		}
		return limitPanel;
	}

	/**
	 * 
	 * @return LIMIT句の数字。無しならnull
	 */
	private Integer getLimit()
	{
		try
		{
			// The combo's enabled state mirrors the LIMIT checkbox, so an unticked box means no
			// limit. Selecting "250" returns 250, and any parse failure also gives null.
			if (getLimitComboBox().isEnabled() == false)
			{
				return null;
			}
			return Integer.parseInt((String) getLimitComboBox().getSelectedItem());
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * This method initializes limitEnableCheckBox
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private javax.swing.JCheckBox getLimitEnableCheckBox()
	{
		if (limitEnableCheckBox == null)
		{
			limitEnableCheckBox = new javax.swing.JCheckBox();
			limitEnableCheckBox.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					// Ticking or clearing the box enables the combo and label together and
					// recomputes the page buttons, which stay off while the box is clear.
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
	private javax.swing.JComboBox getLimitComboBox()
	{
		if (limitComboBox == null)
		{
			// Fixed page sizes offered as strings; getLimit parses the selected one.
			String[] limits = new String[]{"100", "250", "500", "1000"};
			limitComboBox = new javax.swing.JComboBox(limits);
			limitComboBox.setEnabled(false);
		}
		return limitComboBox;
	}

	/**
	 * This method initializes findSubjectRadioButton
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private javax.swing.JRadioButton getFindSubjectRadioButton()
	{
		if (findSubjectRadioButton == null)
		{
			findSubjectRadioButton = new javax.swing.JRadioButton("Find Subject");
		}
		return findSubjectRadioButton;
	}

	/**
	 * This method initializes findObjectRadioButton
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private javax.swing.JRadioButton getFindObjectRadioButton()
	{
		if (findObjectRadioButton == null)
		{
			findObjectRadioButton = new javax.swing.JRadioButton("Find All Object");
		}
		return findObjectRadioButton;
	}

	/**
	 * This method initializes findAllRadioButton
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private javax.swing.JRadioButton getFindAllRadioButton()
	{
		if (findAllRadioButton == null)
		{
			findAllRadioButton = new javax.swing.JRadioButton("Find All");
			findAllRadioButton.setEnabled(false);
		}
		return findAllRadioButton;
	}

	/**
	 * This method initializes movePanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getMovePanel()
	{
		if (movePanel == null)
		{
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
	private JButton getPrevButton()
	{
		if (prevButton == null)
		{
			prevButton = new JButton("←");
			prevButton.setMargin(new java.awt.Insets(0, 10, 0, 10));
			prevButton.setEnabled(false);
			prevButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					// getPrev has already moved historyIndex back. At index 0 the whole search
					// result is shown again; otherwise the list shows only the previous subject.
					// Either way that subject's triples are reloaded.
					String previous = getPrev();
					if (previous != null)
					{
						if (historyIndex == 0)
						{
							setSubjectList(subjectHistoryList);
						}
						else
						{
							setSubjectList(previous);
						}
						findSubjectTriple(previous);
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
	private JButton getNextButton()
	{
		if (nextButton == null)
		{
			nextButton = new JButton("→");
			nextButton.setMargin(new java.awt.Insets(0, 10, 0, 10));
			nextButton.setEnabled(false);
			nextButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					// getNext has already moved historyIndex forward; the list is reduced to that
					// subject and its triples are reloaded.
					String next = getNext();
					if (next != null)
					{
						setSubjectList(next);
						findSubjectTriple(next);
					}
				}
			});
		}
		return nextButton;
	}

	/**
	 * This method initializes findLabelObjectRadioButton
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private javax.swing.JRadioButton getFindLabelObjectRadioButton()
	{
		if (findLabelObjectRadioButton == null)
		{
			findLabelObjectRadioButton = new javax.swing.JRadioButton(
					"Find Specific Object");
			findLabelObjectRadioButton.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mouseClicked(MouseEvent e)
				{
					// Every click on this button opens the property chooser at the pointer, even
					// when the button is already selected.
					awakePropertyListPopup(e.getLocationOnScreen());
				}
			});
		}
		return findLabelObjectRadioButton;
	}

	/**
	 * 選択しているSubjectの要素を検索（S:P:Oの形で出す）
	 * @return
	 */
	private boolean findSubjectTriple(String s)
	{
		// Returns false without side effects while a query is running; callers record history only
		// on true.
		if (isProcessing())
		{
			// do nothing.
			return false;
		}
		setProcessing(true);
		// Empties the table right away, so the previous subject's triples are not left on screen
		// while the new query runs.
		setResults(null);
		
		// Needs allegroEditor, which exists only after a doSearch that got an AllegroAccessor.
		allegroEditor.getAccessor().findTripleFromSubject(s, createSubjectTripleListener());
		// The triples shown are those of s, so s is the subject that the edits act on.
		editing = new Triple(allegroEditor.getModel().createResource(s), null, null);
		return true;
	}

	/**
	 * Objectにrdfs:labelを持つタイプを選択するダイアログを表示
	 * @param p
	 * @return
	 */
	private boolean awakePropertyListPopup(Point p)
	{
		// get current entity list
		DefaultListModel model = new DefaultListModel();
		// The dialog edits a copy of the current target items; the stored list is rewritten only
		// if the user confirms.
		for (EditableListItem tp : getTargetPropertyListItem())
		{
			model.addElement(tp);
		}
		// change to Editable List
		EditableList properties = new EditableList(model);
		propDialog = new PropertyDialog(parent, properties);
		properties.getTextField().addKeyListener(new java.awt.event.KeyAdapter()
		{
			public void keyReleased(java.awt.event.KeyEvent e)
			{
				List<String> propList = getPropertyList(parent.getCurrentEndPoint());
				String word = ((JTextField) e.getSource()).getText();
				// Suggestions start from the third character: typing "lab" searches the cached
				// property names, and the popup appears only when fewer than 20 match. Shorter
				// text hides any open popup.
				if (word.length() > 2)
				{
					List<String> candidates = StringUtil.getPartHitString(propList, word);
					if (candidates.size() < 20)
					{
						awakeCandidateList(candidates, propDialog.getList().getTextField()
								.getLocationOnScreen());
					}
				}
				else
				{
					if (popup != null)
					{
						popup.setVisible(false);
						popup = null;
					}
				}
			}
		});
		properties.getModel().addListDataListener(new ListDataListener()
		{

			public void intervalRemoved(ListDataEvent e)
			{
				// The dialog is resized whenever items are added to or removed from the list.
				propDialog.pack();
			}

			public void intervalAdded(ListDataEvent e)
			{
				propDialog.pack();
			}

			public void contentsChanged(ListDataEvent e)
			{
			}
		});
		properties.getTextField().addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				// Enter on an empty entry field confirms the dialog; this is the only place that
				// sets the OK flag.
				if (propDialog.getList().getTextField().getText().isEmpty())
				{
					propDialog.setOK(true);
					propDialog.setVisible(false);
				}
			}
		});
		propDialog.setLocation(p);
		propDialog.pack();
		// Document-modal, so setVisible blocks here until the dialog is hidden; the code below
		// then reads the user's choice.
		propDialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		propDialog.setVisible(true);
		propDialog.dispose();
		// A suggestion popup left open by typing is hidden once the dialog closes.
		if (popup != null)
		{
			popup.setVisible(false);
		}
		if (propDialog.isOK() == false)
		{
			// Cancel
			return false;
		}
		// コレクションを一旦クリアして、詰め直す
		model = properties.getModel();
		// The shared list is cleared and refilled in the dialog's order, keeping only
		// EditableListItem entries.
		this.getTargetPropertyListItem().clear();
		for (int i = 0; i < model.getSize(); i++)
		{
			Object item = model.getElementAt(i);
			if (item instanceof EditableListItem)
			{
				getTargetPropertyListItem().add((EditableListItem) item);
			}
		}
		return true;
	}

	/**
	 * Property names cached per endpoint, so the repository is queried at most once for each
	 * endpoint that returns a list.
	 */
	private Map<String, List<String>> propertyList = new HashMap<String, List<String>>();

	/**
	 * Open suggestion popup, or null; the key listener and the item actions hide it and clear it.
	 */
	JPopupMenu popup;

	private List<String> getPropertyList(String endpoint)
	{
		List<String> ret = propertyList.get(endpoint);
		if (ret == null)
		{
			try
			{
				// The cache is filled only when an editor exists. Each distinct, non-null key of
				// the result rows is added once, in first-seen order.
				if (allegroEditor != null && allegroEditor.getAccessor() != null)
				{
					ret = new ArrayList<String>();
					List<Map<String, RDFNode>> results = allegroEditor.getAccessor()
							.findPropertyList();
					for (Map<String, RDFNode> result : results)
					{
						for (String nodeStr : result.keySet())
						{
							if (nodeStr != null && ret.contains(nodeStr) == false)
							{
								ret.add(nodeStr);
							}
						}
					}
					propertyList.put(endpoint, ret);
				}
			}
			catch (Exception e){
			}
			
		}
		// Read back from the cache, so when nothing was cached this returns null.
		return propertyList.get(endpoint);
	}

	/**
	 * 対象にするタイプのリストを取得
	 * @return
	 */
	private List<EditableListItem> getTargetPropertyListItem()
	{
		// Starts with the default label property, so the chooser always opens with at least that
		// entry on first use.
		if (targetObjectTypes == null)
		{
			this.targetObjectTypes = new ArrayList<EditableListItem>();
			this.targetObjectTypes.add(new EditableListItem(DEFAULT_PROPERTY_TYPE, false));
		}
		return this.targetObjectTypes;
	}

	/**
	 * 入力途中補完リスト
	 * @param candidates
	 * @param p
	 */
	private void awakeCandidateList(List<String> candidates, Point p)
	{
		// Only one suggestion popup is shown at a time; the old one is hidden before the new one
		// is built.
		if (popup != null)
		{
			popup.setVisible(false);
		}
		popup = new JPopupMenu();
		for (String candidate : candidates)
		{
			JMenuItem item = new JMenuItem(candidate);
			item.addActionListener(new ActionListener()
			{

				public void actionPerformed(ActionEvent e)
				{
					// Choosing a suggestion puts it into the entry field and closes the popup; the
					// user still presses Enter in the list to add it.
					propDialog.getList().getTextField().setText(
							((JMenuItem) e.getSource()).getText());
					popup.setVisible(false);
					popup = null;
				}
			});
			popup.add(item);
		}
		// 指定した画面位置の絶対位置に表示する。
		popup.setLocation(p.x + 400, p.y + 20);
		popup.setVisible(true);
	}

	/**
	 * 検索履歴を初期化
	 */
	private void initHistory()
	{
		history = new ArrayList<String>();
		// -1 means nothing has been opened yet; the first addHistory brings it to 0.
		historyIndex = -1;
		updateButtonStates();
	}

	/**
	 * 検索履歴を追加
	 * @param item
	 */
	private void addHistory(String item)
	{
		// 履歴移動中に新規検索された場合、以降の履歴をクリアする
		if (historyIndex >= 0 && historyIndex < history.size() - 1)
		{
			for (int i = history.size() - 1; i > historyIndex; i--)
			{
				history.remove(i);
			}
		}
		history.add(item);
		historyIndex++;
		updateButtonStates();
	}

	/**
	 * 検索履歴を戻る
	 * @return
	 */
	private String getPrev()
	{
		if (hasPrev())
		{
			// The index is moved before the buttons are updated and before the entry is read, so
			// the returned subject is the one the new index points to.
			historyIndex--;
			updateButtonStates();
			return history.get(historyIndex);
		}
		return null;
	}

	/**
	 * 検索履歴を進む
	 * @return
	 */
	private String getNext()
	{
		if (hasNext())
		{
			historyIndex++;
			updateButtonStates();
			return history.get(historyIndex);
		}
		return null;
	}
	
	/**
	 * 戻る/進むのステータス更新。再クエリ中は無効にする。
	 */
	private void updateButtonStates(){
		// While a query runs, both history arrows stay disabled whatever the history holds.
		if (processing==false){
			getPrevButton().setEnabled(hasPrev());
			getNextButton().setEnabled(hasNext());
		}else{
			getPrevButton().setEnabled(false);
			getNextButton().setEnabled(false);
		}
	}

	/**
	 * 履歴の戻りがあるか
	 * @return
	 */
	private boolean hasPrev()
	{
		// Index 0 is the oldest entry, so going back needs an index of at least 1.
		if (history.size() != 0 && historyIndex > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * 履歴をすすむものがあるか
	 * @return
	 */
	private boolean hasNext()
	{
		// With three entries, forward is possible from index 0 or 1 but not from index 2.
		if (historyIndex + 1 < history.size())
		{
			return true;
		}
		return false;
	}

	/**
	 * This method initializes limitMainPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getLimitMainPanel()
	{
		if (limitMainPanel == null)
		{
			limitMainPanel = new JPanel();
			limitMainPanel.setLayout(new BorderLayout());
			// The page size choice sits between the page arrows.
			limitMainPanel.add(getLimitComboBox(), java.awt.BorderLayout.WEST);
			limitMainPanel.add(getLimitPrevButton(), java.awt.BorderLayout.CENTER);
			limitMainPanel.add(getLimitNextButton(), java.awt.BorderLayout.EAST);
		}
		return limitMainPanel;
	}

	/**
	 * This method initializes limitPrevButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getLimitPrevButton()
	{
		if (limitPrevButton == null)
		{
			limitPrevButton = new JButton("←");
			limitPrevButton.setMargin(new java.awt.Insets(0, 10, 0, 10));
			limitPrevButton.setEnabled(false);
			limitPrevButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					// Moves back one page with the criteria saved at search time; with limit 100
					// and page 2, page drops to 1 and the offset is 100.
					setProcessing(true);
					// limit is unboxed here; the button can be enabled only while the LIMIT box is
					// ticked.
					allegroEditor.getAccessor().findSubject(word, fullMatch, limit,
							limit * (--page), type, getTargetPropertyList(),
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
	private JButton getLimitNextButton()
	{
		if (limitNextButton == null)
		{
			limitNextButton = new JButton("→");
			limitNextButton.setMargin(new java.awt.Insets(0, 10, 0, 10));
			limitNextButton.setEnabled(false);
			limitNextButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					setProcessing(true);
					// Moves forward one page: page is increased before the multiplication, so from
					// page 0 with limit 100 the offset sent is 100.
					allegroEditor.getAccessor().findSubject(word, fullMatch, limit,
							limit * (++page), type, getTargetPropertyList(),
							createSparqlResultListener());
				}
			});
		}
		return limitNextButton;
	}

	/**
	 * 制限を現在の設定値に、ページを0に戻す
	 */
	private void initLimit()
	{
		// Captures the current page size and starts again from the first page.
		this.limit = getLimit();
		this.page = 0;
	}

	/**
	 * 制限のボタンステータス更新。再クエリ中は無効にする。
	 */
	private void updateLimitButtonStates(){
		if (processing==false && getLimitEnableCheckBox().isSelected() == true){
			// Back is allowed from any page after the first, and forward only when the last result
			// reported more rows.
			getLimitPrevButton().setEnabled(this.page != 0);
			getLimitNextButton().setEnabled(this.hasLimitNext);
		}else{
			getLimitPrevButton().setEnabled(false);
			getLimitNextButton().setEnabled(false);
		}
	}
	
	/**
	 * ターゲットとなるプロパティリストの取得
	 * @return
	 */
	private String[] getTargetPropertyList(){
		List<String> ret = new ArrayList<String>();
		// Reads the field directly instead of the lazy getter, so before the chooser is used, or
		// after it is emptied, the default label property is sent.
		if (targetObjectTypes !=null && targetObjectTypes.size()>0){
			for(EditableListItem item : this.targetObjectTypes){
				// Each item's text becomes one property name sent to findSubject.
				ret.add(item.text);
			}
		}else{
			ret.add(DEFAULT_PROPERTY_TYPE);
		}
		return ret.toArray(new String[0]);
	}
	
	/**
	 * トリプルの内部表現
	 *
	 */
	class Triple{
		/**
		 * s is the subject being browsed; p and o are set from the right-clicked row, and index is
		 * that row in the table.
		 */
		public RDFNode s;
		public RDFNode p;
		public RDFNode o;
		public int index;
		public Triple(RDFNode s,RDFNode p,RDFNode o){
			this.s = s;
			this.p = p;
			this.o = o;
		}
	}
	
	/**
	 * プロパティ選択ダイアログ
	 *
	 */
	class PropertyDialog extends JDialog{
		/**
		 * Dialog that wraps the property EditableList and records whether the user confirmed it.
		 */
		private static final long serialVersionUID = -638100288439239858L;

		private EditableList list;

		/**
		 * False until the text field's Enter handler confirms with an empty entry; closing the
		 * dialog any other way leaves it false and counts as cancel.
		 */
		private boolean isOK;

		public PropertyDialog(Window parent, EditableList list)
		{
			super(parent);
			setLayout(new BorderLayout());
			this.list = list;
			add(this.list, BorderLayout.CENTER);
		}

		public EditableList getList()
		{
			return this.list;
		}

		public void setOK(boolean value)
		{
			this.isOK = value;
		}

		public boolean isOK()
		{
			return this.isOK;
		}
	}
}
