/*
 * Builds the main Swing window of a SPARQL client: an endpoint combo box with a New button, a
 * tabbed pane of search and edit panels above a read-only log area, and a footer for saving the
 * latest result. Every component is created lazily by a getter that caches it in a field, so
 * getters can be called repeatedly and in any order. Endpoint settings live in the shared
 * EndpointSettingsManager.instance; the constructor loads them from settings.xml before laying out
 * the window, and they are written back from the File menu or, after a prompt, when the window
 * closes. setProcessing, setResults and addLogText are package-private, for use by classes in this
 * package such as the panels that receive this form in their constructors.
 */
package jp.ac.calneria.sanken.sparql.gui;

import com.hp.hpl.jena.rdf.model.RDFNode;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;

import jp.ac.calneria.sanken.sparql.EndpointSettings;
import jp.ac.calneria.sanken.sparql.EndpointSettingsManager;
import jp.ac.calneria.sanken.sparql.SparqlResultSet;
import jp.ac.calneria.sanken.sparql.SparqlUtil;
import jp.ac.calneria.sanken.sparql.plugin.compare.ComparePanel;
import jp.ac.calneria.sanken.sparql.plugin.compare.CompareSubjectPanel;

public class SparqlAccessorForm extends JFrame {

	private static final long serialVersionUID = 1L;

	// 固定UI
	private JPanel headerPanel = null;
	private JPanel endpointPanel = null;
	private JComboBox endpointComboBox = null;
	// 検索種別タブ
	private JTabbedPane searchTypeTabbedPane = null;
	// 横断検索
	private JPanel crossKeywordSearchPanel = null;
	// 単語検索
	private JPanel keywordSearchPanel = null;
	// SPARQL検索
	private JPanel sparqlSearchPanel = null;
	// 編集
	private JPanel repositoryEditPanel = null;
	// ボタン
	private JButton addEndpointButton = null;
	private JPanel footerPanel = null;
	private JButton saveButton = null;
	private JPanel radioPanel = null;
	private JRadioButton tsvRadioButton = null;
	private JRadioButton csvRadioButton = null;
	private JRadioButton xlsxRadioButton = null;

	// 結果集合
	private List<Map<String, RDFNode>> results;

	// メニュー //

	private JMenuBar mainMenuBar = null;
	private JMenu fileMenu = null;
	private JMenu optionMenu = null;

	private JMenuItem exitFileMenuItem = null;
	private JMenuItem optionMenuItem = null;
	private JMenuItem saveSettingFileMenuItem = null;
	private JMenuItem compareMenuItem = null;

	private JMenuItem compareSubjectMenuItem = null;
	/**
	 * Relative path, so the settings file is read and written in the process's working directory.
	 */
	private String settingFile = "settings.xml";
	private JSplitPane mainPanel = null;
	private JPanel sparqlLogPanel = null;
	private JScrollPane sparqlLogScrollPane = null;
	private JTextArea sparqlLogTextArea = null;
	private JMenu helpMenu = null;
	private JMenuItem menuVersionItem = null;

	/**
	 * loadSetting runs first and, through setEditable, already builds the combo box, the tabbed
	 * pane and all four panels (each given this form) before any layout exists.
	 */
	public SparqlAccessorForm() {
		// 設定を事前ロード
		this.loadSetting();
		// initialize reuses the components that loadSetting created, because every getter returns
		// its cached field.
		this.initialize();
	}

	private void initialize() {
		this.setJMenuBar(this.getMainMenuBar());
		// The prompt appears only when the manager reports changes, and it offers no cancel:
		// answering No discards the changes, and the frame's default close operation still runs
		// after this listener.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (EndpointSettingsManager.instance.isChanged()) {
					int opt = JOptionPane.showConfirmDialog(getContentPane(),
							"エンドポイント設定が変更されています。保存しますか？", "",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.INFORMATION_MESSAGE);
					if (opt == JOptionPane.YES_OPTION) {
						// false skips the second confirmation, since the user has just agreed; the
						// result code is ignored.
						saveSetting(false);

					}
				}

			}

		});
		Container contentPane = this.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(this.getHeaderPanel(), BorderLayout.NORTH);
		contentPane.add(this.getFooterPanel(), BorderLayout.SOUTH);
		contentPane.add(this.getMainPanel(), BorderLayout.CENTER);
	}

	private JPanel getHeaderPanel() {
		if (headerPanel == null) {
			headerPanel = new JPanel();
			headerPanel.setLayout(new BorderLayout());
			headerPanel.add(this.getEndpointPanel(), BorderLayout.NORTH);
		}
		return headerPanel;
	}

	private JPanel getEndpointPanel() {
		if (this.endpointPanel == null) {
			endpointPanel = new JPanel();
			endpointPanel.setLayout(new BorderLayout());
			endpointPanel.add(this.getEndpointComboBox(), BorderLayout.CENTER);
			endpointPanel.add(this.getAddEndpointButton(), BorderLayout.EAST);
		}
		return this.endpointPanel;
	}

	private JComboBox getEndpointComboBox() {
		if (this.endpointComboBox == null) {
			String[] defaultEndpoints = {
					"http://sparql.example/endpoint/dbpedia",
					"http://lod.ac/species/sparql",
					"http://lod.ac/sparql",
			};
			// The returned setting is discarded; the call is made for its effect on the manager,
			// the same way the New button registers an endpoint.
			for (String ep : defaultEndpoints) {
				EndpointSettingsManager.instance.getSetting(ep);
			}
			endpointComboBox = new JComboBox<String>(defaultEndpoints);
			// Editable so the user can type a new endpoint URL; the typed text is what
			// getCurrentEndPoint returns and what New adds to the list.
			endpointComboBox.setEditable(true);
			// Each selection or committed edit re-evaluates whether the Edit tab is enabled for
			// the chosen endpoint.
			endpointComboBox.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent arg0) {
					setEditable();

				}
			});
		}
		return endpointComboBox;
	}

	public String getCurrentEndPoint() {
		return (String) this.getEndpointComboBox().getSelectedItem();
	}

	private JTabbedPane getSearchTypeTabbedPane() {
		if (searchTypeTabbedPane == null) {
			searchTypeTabbedPane = new JTabbedPane();
			searchTypeTabbedPane.addTab("Keyword Search", null,
					this.getKeywordSearchPanel(), null);
			searchTypeTabbedPane.addTab("Cross Search", null,
					this.getCrossKeywordSearchPanel(), null);
			searchTypeTabbedPane.addTab("SPARQL", null,
					this.getSparqlSearchPanel(), null);
			searchTypeTabbedPane.addTab("Edit", null,
					this.getRepositoryEditPanel(), null);

		}
		return searchTypeTabbedPane;
	}

	/**
	 * Enables the Edit tab only when the current endpoint's setting is editable; the first call
	 * also builds the tabbed pane and its panels.
	 */
	private void setEditable() {
		EndpointSettings setting = EndpointSettingsManager.instance
				.getSetting(this.getCurrentEndPoint());
		// The tab index is looked up from the panel, not hard-coded, so reordering the addTab
		// calls does not break this.
		this.getSearchTypeTabbedPane().setEnabledAt(
				this.getSearchTypeTabbedPane().indexOfComponent(
						this.getRepositoryEditPanel()), setting.isEditable());
	}

	private JPanel getKeywordSearchPanel() {
		if (keywordSearchPanel == null) {
			keywordSearchPanel = new KeywordSearchPanel(this);
		}
		return keywordSearchPanel;
	}

	private JPanel getCrossKeywordSearchPanel() {
		if (crossKeywordSearchPanel == null) {
			crossKeywordSearchPanel = new CrossKeywordSearchPanel(this);
		}
		return crossKeywordSearchPanel;
	}

	private JPanel getSparqlSearchPanel() {
		if (sparqlSearchPanel == null) {
			sparqlSearchPanel = new SparqlSearchPanel(this);
		}
		return sparqlSearchPanel;
	}

	private JPanel getRepositoryEditPanel() {
		if (repositoryEditPanel == null) {
			repositoryEditPanel = new RepositoryKeywordSearchEditPanel(this);
		}
		return repositoryEditPanel;
	}

	private JButton getAddEndpointButton() {
		if (addEndpointButton == null) {
			addEndpointButton = new JButton("New");
			addEndpointButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent arg0) {
					// リストにあるか
					boolean contains = false;
					for (int i = 0; i < getEndpointComboBox().getItemCount(); i++) {
						Object item = getEndpointComboBox().getItemAt(i);
						if (item.equals(getCurrentEndPoint())) {
							contains = true;
							break;
						}
					}
					if (!contains) {
						// エンドポイント設定が存在しなければ作る
						EndpointSettingsManager.instance
								.getSetting(getCurrentEndPoint());
						getEndpointComboBox().addItem(getCurrentEndPoint());
					}

				}
			});
		}
		return addEndpointButton;
	}

	private JPanel getFooterPanel() {
		if (footerPanel == null) {
			footerPanel = new JPanel();
			footerPanel.setLayout(new BorderLayout());
			footerPanel.add(this.getSaveButton(), BorderLayout.EAST);
			footerPanel.add(this.getRadioPanel(), BorderLayout.CENTER);
		}
		return footerPanel;
	}

	private JButton getSaveButton() {
		if (saveButton == null) {
			saveButton = new JButton("Save Result");
			saveButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					save();
				}
			});
			// Starts disabled; only setResults enables it, and only for a non-empty result.
			saveButton.setEnabled(false);
		}
		return saveButton;
	}

	/**
	 * Returns 0 when written, 128 when the user declines the confirmation, and 64 when the file
	 * cannot be opened; the changed flag is cleared only on success, so a failed write leaves the
	 * close prompt active.
	 */
	private int saveSetting(boolean confirm) {
		if (confirm) {
			int opt = JOptionPane.showConfirmDialog(getContentPane(),
					"エンドポイント設定を保存します", "",
					JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
			if (opt != JOptionPane.YES_OPTION) {
				return 128;
			}
		}
		File file = new File(settingFile);
		try {
			EndpointSettings.outputXML(new FileOutputStream(file),
					EndpointSettingsManager.instance.getSettings());
			EndpointSettingsManager.instance.resetChanged();
			return 0;
		} catch (FileNotFoundException e) {
			e.printStackTrace();

		}
		return 64;
	}

	/**
	 * Returns 0 when settings were read, 64 when the file is missing or yields null settings; on
	 * success the loaded settings replace the manager's and their endpoints are appended to the
	 * combo box.
	 */
	private int loadSetting() {
		File file = new File(settingFile);
		try {
			EndpointSettings[] settings = EndpointSettings
					.inputXML(new FileInputStream(file));
			// A null result from inputXML falls through to 64 without writing a file.
			if (settings != null) {
				EndpointSettingsManager.instance.setSettings(settings);
				EndpointSettingsManager.instance.resetChanged();

				for (EndpointSettings setting : settings) {
					// The cast holds because a JComboBox built from an array uses a
					// DefaultComboBoxModel.
					DefaultComboBoxModel model = (DefaultComboBoxModel) getEndpointComboBox()
							.getModel();
					boolean exist = false;
					// Skips endpoints already listed, so a file naming one of the three defaults
					// adds only its other endpoints, after the defaults.
					for (int i = 0; i < model.getSize(); i++) {
						String ep = (String) model.getElementAt(i);
						if (setting.getEndpoint().equals(ep)) {
							exist = true;
							break;
						}
					}
					if (!exist) {
						model.addElement(setting.getEndpoint());
					}
				}
				return 0;
			}
		} catch (FileNotFoundException e) {
			// A missing file is created by writing the manager's current settings; at this point
			// the combo box and its default endpoints are not yet built, because that first
			// happens in the finally block.
			saveSetting(false);

			e.printStackTrace();
		} finally {
			// Runs on every path, including the successful return, so the Edit tab reflects
			// whichever endpoint is selected after loading.
			this.setEditable();
		}
		return 64;
	}

	private void save() {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);

		// showDialog with no button text keeps the save type; showOpenDialog would set open.
		int returnVal = fileChooser.showDialog(this, null);

		File file = fileChooser.getSelectedFile();
		// A cancelled dialog or no chosen file ends the save without writing anything.
		if (returnVal == JFileChooser.CANCEL_OPTION || file == null) {
			return;
		}

		try {
			// Writes the list stored by the last setResults, in the format picked by the radio
			// buttons; failures are only printed to the console, and the user sees no message.
			SparqlUtil.saveResult(results, this.getSaveType(), file);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 保存形式: 0=TSV, 1=CSV, 2=XLSX
	private int getSaveType() {
		// TSV is preselected and the buttons share a ButtonGroup, so the final fallback to 0 is
		// reached only when no button is selected.
		if (this.getTsvRadioButton().isSelected()) {
			return 0;
		}
		if (this.getCsvRadioButton().isSelected()) {
			return 1;
		}
		if (this.getXlsxRadioButton().isSelected()) {
			return 2;
		}

		return 0;
	}

	/**
	 * Locks endpoint selection and the tabs while a query runs; the save button is disabled in
	 * both states and is re-enabled only by a later setResults.
	 */
	void setProcessing(boolean processing) {
		this.getEndpointComboBox().setEnabled(!processing);
		this.getAddEndpointButton().setEnabled(!processing);
		this.getSearchTypeTabbedPane().setEnabled(!processing);
		this.getSaveButton().setEnabled(false);
	}

	/**
	 * Stores the default result even when it is null or empty; the save button is enabled only for
	 * at least one row, so a 0-row result disables it and save is not reachable.
	 */
	void setResults(SparqlResultSet resultSet) {
		List<Map<String, RDFNode>> results = resultSet.getDefaultResult();
		boolean hasResult = false;
		if (results != null) {
			if (results.size() > 0) {
				hasResult = true;
			}
		}
		this.getSaveButton().setEnabled(hasResult);
		this.results = results;

	}

	// ラジオボタン //

	private JPanel getRadioPanel() {
		if (radioPanel == null) {
			radioPanel = new JPanel();
			radioPanel.setLayout(new FlowLayout());
			radioPanel.add(this.getTsvRadioButton(), null);
			radioPanel.add(this.getCsvRadioButton(), null);
			radioPanel.add(this.getXlsxRadioButton(), null);

			// The group makes the three formats mutually exclusive, and selecting TSV matches
			// getSaveType's fallback of 0.
			ButtonGroup bg = new ButtonGroup();
			bg.add(this.getTsvRadioButton());
			bg.add(this.getCsvRadioButton());
			bg.add(this.getXlsxRadioButton());

			this.getTsvRadioButton().setSelected(true);
		}
		return radioPanel;
	}

	private JRadioButton getTsvRadioButton() {
		if (tsvRadioButton == null) {
			tsvRadioButton = new JRadioButton("TSV");
		}
		return tsvRadioButton;
	}

	private JRadioButton getCsvRadioButton() {
		if (csvRadioButton == null) {
			csvRadioButton = new JRadioButton("CSV");
		}
		return csvRadioButton;
	}

	private JRadioButton getXlsxRadioButton() {
		if (xlsxRadioButton == null) {
			xlsxRadioButton = new JRadioButton("XLSX");
			// Created disabled, so from the UI only TSV (0) and CSV (1) can be chosen.
			xlsxRadioButton.setEnabled(false);
		}
		return xlsxRadioButton;
	}

	// メニュー //

	private JMenuBar getMainMenuBar() {
		if (this.mainMenuBar == null) {
			this.mainMenuBar = new JMenuBar();
			this.mainMenuBar.add(this.getFileMenu());
			this.mainMenuBar.add(this.getOptionMenu());
			this.mainMenuBar.add(this.getHelpMenu());
		}
		return this.mainMenuBar;
	}

	private JMenu getFileMenu() {
		if (this.fileMenu == null) {
			this.fileMenu = new JMenu("File");
			this.fileMenu.add(this.getSaveSettingFileMenuItem());
			this.fileMenu.add(this.getExitFileMenuItem());
		}
		return this.fileMenu;
	}

	private JMenu getOptionMenu() {
		if (this.optionMenu == null) {
			this.optionMenu = new JMenu("Option");
			this.optionMenu.add(this.getOptionMenuItem());
			this.optionMenu.add(this.getCompareMenuItem());
			this.optionMenu.add(this.getCompareSubjectMenuItem());
		}
		return this.optionMenu;
	}

	private JMenuItem getExitFileMenuItem() {
		if (this.exitFileMenuItem == null) {
			this.exitFileMenuItem = new JMenuItem("Exit");
			this.exitFileMenuItem.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					int opt = JOptionPane.showConfirmDialog(getContentPane(),
							"終了しますか？", "", JOptionPane.YES_NO_OPTION,
							JOptionPane.INFORMATION_MESSAGE);
					if (opt == JOptionPane.YES_OPTION) {
						// System.exit does not fire windowClosing, so exiting from this menu item
						// skips the unsaved-settings prompt.
						System.exit(0);
					}
				}
			});
		}
		return this.exitFileMenuItem;
	}

	private JMenuItem getCompareMenuItem() {
		if (this.compareMenuItem == null) {
			this.compareMenuItem = new JMenuItem("Compare");
			this.compareMenuItem.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Each click opens a new, independent frame; this form keeps no reference to
					// it.
					JFrame frame = new JFrame();
					frame.setContentPane(new ComparePanel(frame));
					frame.setSize(750, 500);
					frame.setVisible(true);
				}
			});
		}
		return this.compareMenuItem;
	}

	private JMenuItem getCompareSubjectMenuItem() {
		if (this.compareSubjectMenuItem == null) {
			this.compareSubjectMenuItem = new JMenuItem("Compare Subjects");
			this.compareSubjectMenuItem.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					JFrame frame = new JFrame();
					frame.setContentPane(new CompareSubjectPanel(frame));
					frame.setSize(750, 500);
					frame.setVisible(true);
				}
			});
		}
		return this.compareSubjectMenuItem;
	}

	private JMenuItem getOptionMenuItem() {
		if (this.optionMenuItem == null) {
			this.optionMenuItem = new JMenuItem("Option Setting");
			this.optionMenuItem.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent arg0) {
					openSettingDialog();
				}
			});
		}
		return this.optionMenuItem;
	}

	/**
	 * Edits the shared setting object of the current endpoint in place; the changes stay in memory
	 * until Save Settings or the close prompt writes them.
	 */
	private void openSettingDialog() {
		EndpointSettings setting = EndpointSettingsManager.instance
				.getSetting(this.getCurrentEndPoint());
		OptionDialog dialog = new OptionDialog(this, setting);
		// Modal must be set before setVisible so that setVisible blocks until the dialog closes
		// and isOk can be read right after.
		dialog.setModal(true);
		dialog.setVisible(true);
		if (dialog.isOk()) {
			setting.setUseCustomParam(dialog.isUseCustom());
			setting.setQueryKey(dialog.getQueryKey());
			setting.setOption(dialog.getOption());
			setting.setNamespaces(dialog.getNamespaces());
			setting.setEncoding(dialog.getEncoding());
			setting.setResultType(dialog.getResultType());
			setting.setEditable(dialog.isEditable());
			setting.setRepositoryURL(dialog.getRepositoryURL());
			setting.setRepository(dialog.getRepository());
			setting.setUser(dialog.getUser());
			setting.setPass(dialog.getPassword());
			// The editable flag may have just changed, so the Edit tab state is recomputed.
			this.setEditable();

		}

	}

	private JMenuItem getSaveSettingFileMenuItem() {
		if (this.saveSettingFileMenuItem == null) {
			this.saveSettingFileMenuItem = new JMenuItem("Save Settings");
			this.saveSettingFileMenuItem.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					saveSetting(true);

				}
			});
		}
		return this.saveSettingFileMenuItem;
	}

	/**
	 * 検索タブとSPARQLログ領域を上下に分割したパネルを返します。
	 * 
	 * @return 上下分割パネル
	 */
	private JSplitPane getMainPanel() {
		if (this.mainPanel == null) {
			this.mainPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
					this.getSearchTypeTabbedPane(), this.getSparqlLogPanel());
			// Places the divider 400 pixels from the top, giving the search tabs most of the
			// height.
			this.mainPanel.setDividerLocation(400);
		}
		return this.mainPanel;
	}

	private JPanel getSparqlLogPanel() {
		if (this.sparqlLogPanel == null) {
			this.sparqlLogPanel = new JPanel();
			this.sparqlLogPanel.setLayout(new BorderLayout());
			this.sparqlLogPanel.add(this.getSparqlLogScrollPane(),
					BorderLayout.CENTER);
		}

		return this.sparqlLogPanel;
	}

	private JScrollPane getSparqlLogScrollPane() {
		if (sparqlLogScrollPane == null) {
			sparqlLogScrollPane = new JScrollPane(this.getSparqlLogTextArea(),
					JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
					JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			sparqlLogScrollPane.setPreferredSize(new Dimension(200, 300));

		}
		return this.sparqlLogScrollPane;
	}

	private JTextArea getSparqlLogTextArea() {
		if (this.sparqlLogTextArea == null) {
			this.sparqlLogTextArea = new JTextArea();
			this.sparqlLogTextArea.setEditable(false);
			// The listener keeps the log at about 100 lines and scrolls to the end on each insert;
			// removals and attribute changes are ignored.
			this.sparqlLogTextArea.getDocument().addDocumentListener(
					new DocumentListener() {

						@Override
						public void removeUpdate(DocumentEvent e) {
						}

						@Override
						public void changedUpdate(DocumentEvent e) {
						}

						@Override
						public void insertUpdate(DocumentEvent e) {
							// スクロールバーを自動で降ろす
							final Document doc = sparqlLogTextArea
									.getDocument();
							final Element root = doc.getDefaultRootElement();
							// 100行を超えたら先頭行を削除
							if (root.getElementCount() <= 100) {
								return;

							}

							// Deferred because a Swing document may not be modified from inside
							// its own listener notification.
							EventQueue.invokeLater(new Runnable() {

								@Override
								public void run() {
									Element firstLine = root.getElement(0);

									try {
										// Removing up to the end offset deletes the first line
										// together with its newline.
										doc.remove(0, firstLine.getEndOffset());
									} catch (BadLocationException ble) {
										System.out.println(ble);
									}

								}
							});
							// The caret moves to the end before the deferred removal runs; the
							// removal then shifts it back along with the text.
							int c = doc.getLength();
							sparqlLogTextArea.setCaretPosition(c);

						}
					});
		}

		return this.sparqlLogTextArea;
	}

	/**
	 * ログ文字列を行ごとにテキストエリアへ追記します。
	 * 
	 * @param log 追記するログ
	 * @see JTextArea#append(String)
	 * @see JTextArea#setCaretPosition(int)
	 */
	void addLogText(String log) {

		// Each line is appended separately with a leading newline, except into an empty area; for
		// example, a\nb into an empty log gives a, then \nb. This produces one insert event per
		// line, so the 100-line cap trims one line per append, and the text never ends with a
		// newline.
		String[] lines = log.split("\n");
		for (String line : lines) {

			// Uses the field directly, so this relies on initialize having built the log area
			// through getMainPanel.
			this.sparqlLogTextArea
					.append(this.sparqlLogTextArea.getDocument().getLength() > 0 ? "\n"
							+ line
							: line);
		}
		// スクロールバーを自動で降ろす
		int c = this.sparqlLogTextArea.getDocument().getLength();
		this.sparqlLogTextArea.setCaretPosition(c);
	}

	private JMenu getHelpMenu() {
		if (helpMenu == null) {
			helpMenu = new JMenu("Help");
			helpMenu.add(this.getMenuVersionItem());
		}
		return helpMenu;
	}

	private JMenuItem getMenuVersionItem() {
		if (menuVersionItem == null) {
			menuVersionItem = new JMenuItem("Version");
			menuVersionItem.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent arg0) {
					awakeVersionDialog();
				}
			});
		}
		return menuVersionItem;
	}

	/**
	 * バージョン情報のパネルを作成し、表示します。
	 */
	private void awakeVersionDialog() {
		VersionDialog vd = new VersionDialog(this);
		vd.setVisible(true);
	}

	public static void main(String[] args) {
		JFrame frame = new SparqlAccessorForm();
		frame.setSize(900, 800);
		// EXIT_ON_CLOSE makes the JVM exit once the windowClosing listener, with its save prompt,
		// has returned.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}

}
