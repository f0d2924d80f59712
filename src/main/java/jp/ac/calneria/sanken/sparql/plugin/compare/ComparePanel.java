/*
 * Lets a user pick an endpoint list file, a word list file and an output file, choose a match mode
 * and a find mode, then run a comparison through Compare while the queries it reports are logged
 * in a text area. Each Ref button fills a read-only field through selectFile and then calls
 * validateExecute, which enables Execute once all three paths are set. Execute calls
 * setProcessing(true) and doCompare, which turns the button into Stop. Stop disables the button
 * and asks the running Compare to stop. Either Compare callback calls setProcessing(false) on the
 * event thread, which unlocks the controls and restores Execute.
 */
package jp.ac.calneria.sanken.sparql.plugin.compare;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;

import jp.ac.calneria.sanken.sparql.SparqlQueryListener;

public class ComparePanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private JTextField endpointsTextField = null;
	private JButton endpointsButton = null;
	private JTextField wordsTextField = null;
	private JButton wordsButton = null;
	private JScrollPane logScrollPane = null;
	private JTextArea logTextArea = null;
	private JLabel endpointsLabel = null;
	private JLabel wordsLabel = null;
	private JButton executeButton = null;
	private JPanel optPanel = null;
	private JPanel matchPanel = null;
	private JRadioButton matchFullRadioButton = null;
	private JRadioButton matchPartRadioButton = null;
	private JRadioButton findSubjectRadioButton = null;
	private JRadioButton findObjectRadioButton = null;
	private JRadioButton findLabelObjectRadioButton = null;
	private JSeparator separator = null;
	private JLabel outputLabel = null;
	private JTextField outputTextField = null;
	private JButton outputRefButton = null;
	/**
	 * Owner for the error dialog shown when a run fails; it is assigned after initialize, so it
	 * must not be used while the components are being built.
	 */
	private Component parent;

	/**
	 * Creates the panel with the given parent component.
	 */
	public ComparePanel(Component parent) {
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
		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.gridx = 2;
		gridBagConstraints11.insets = new Insets(0, 0, 0, 10);
		gridBagConstraints11.gridy = 3;
		GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
		gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints10.gridy = 3;
		gridBagConstraints10.weightx = 1.0D;
		gridBagConstraints10.insets = new Insets(5, 10, 5, 0);
		gridBagConstraints10.gridx = 1;
		GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
		gridBagConstraints9.gridx = 0;
		gridBagConstraints9.gridy = 3;
		outputLabel = new JLabel("Output File");
		GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
		gridBagConstraints7.gridx = 0;
		gridBagConstraints7.gridwidth = 3;
		gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints7.gridy = 4;
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.gridx = 0;
		gridBagConstraints6.insets = new Insets(0, 10, 0, 0);
		gridBagConstraints6.gridy = 2;
		wordsLabel = new JLabel();
		wordsLabel.setText("Word List File");
		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.gridx = 0;
		gridBagConstraints5.insets = new Insets(0, 10, 0, 0);
		gridBagConstraints5.gridy = 0;
		endpointsLabel = new JLabel();
		endpointsLabel.setText("Endpoint List File");
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.fill = GridBagConstraints.BOTH;
		gridBagConstraints3.gridy = 5;
		gridBagConstraints3.weightx = 1.0D;
		gridBagConstraints3.weighty = 1.0D;
		gridBagConstraints3.insets = new Insets(10, 10, 10, 10);
		gridBagConstraints3.gridwidth = 3;
		gridBagConstraints3.gridx = 0;
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 2;
		gridBagConstraints2.insets = new Insets(0, 0, 0, 10);
		gridBagConstraints2.gridy = 2;
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.weightx = 1.0D;
		gridBagConstraints1.insets = new Insets(5, 10, 5, 0);
		gridBagConstraints1.gridx = 1;
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(10, 0, 0, 10);
		gridBagConstraints.gridx = 2;
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints4.gridy = 0;
		gridBagConstraints4.insets = new Insets(14, 10, 5, 0);
		gridBagConstraints4.gridx = 1;
		// The grid has row 0 for endpoints, row 2 for words, row 3 for output, row 4 for the
		// options panel and row 5 for the log; no component uses row 1. The path fields in column
		// 1 take the extra width (weightx 1). The log spans all three columns and takes all extra
		// width and height (weightx and weighty 1), so it grows with the window.
		this.setLayout(new GridBagLayout());
		this.add(getEndpointsTextField(), gridBagConstraints4);
		this.add(getEndpointsButton(), gridBagConstraints);
		this.add(getWordsTextField(), gridBagConstraints1);
		this.add(getWordsButton(), gridBagConstraints2);
		this.add(getLogScrollPane(), gridBagConstraints3);
		this.add(endpointsLabel, gridBagConstraints5);
		this.add(wordsLabel, gridBagConstraints6);
		this.add(getOptPanel(), gridBagConstraints7);
		this.add(outputLabel, gridBagConstraints9);
		this.add(getOutputTextField(), gridBagConstraints10);
		this.add(getOutputRefButton(), gridBagConstraints11);

	}

	/**
	 * This method initializes endpointsTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getEndpointsTextField() {
		if (endpointsTextField == null) {
			endpointsTextField = new JTextField();
			// Read-only, so a path can only come from the chooser in selectFile, and
			// validateExecute only has to test for an empty string.
			endpointsTextField.setEditable(false);
		}
		return endpointsTextField;
	}

	/**
	 * This method initializes endpointsButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getEndpointsButton() {
		if (endpointsButton == null) {
			endpointsButton = new JButton("Ref");
			endpointsButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The file is chosen before validateExecute runs because validateExecute reads
					// this field's new text.
					selectFile(getEndpointsTextField(), JFileChooser.OPEN_DIALOG);
					validateExecute();
				}
			});
		}
		return endpointsButton;
	}

	/**
	 * This method initializes wordsTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getWordsTextField() {
		if (wordsTextField == null) {
			wordsTextField = new JTextField();
			wordsTextField.setEditable(false);
		}
		return wordsTextField;
	}

	/**
	 * This method initializes wordsButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getWordsButton() {
		if (wordsButton == null) {
			wordsButton = new JButton("Ref");
			wordsButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					selectFile(getWordsTextField(), JFileChooser.OPEN_DIALOG);
					validateExecute();
				}
			});
		}
		return wordsButton;
	}

	/**
	 * This method initializes logScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getLogScrollPane() {
		if (logScrollPane == null) {
			logScrollPane = new JScrollPane();
			logScrollPane.setViewportView(getLogTextArea());
		}
		return logScrollPane;
	}

	/**
	 * This method initializes logTextArea
	 * 
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getLogTextArea() {
		if (logTextArea == null) {
			logTextArea = new JTextArea();
			logTextArea.getDocument().addDocumentListener(new DocumentListener() {

				@Override
				public void removeUpdate(DocumentEvent event) {
				}

				@Override
				public void changedUpdate(DocumentEvent event) {
				}

				@Override
				public void insertUpdate(DocumentEvent e) {
					// The root element holds one child per line, so its element count is the
					// number of lines in the log.
					Document doc = logTextArea.getDocument();
					Element root = doc.getDefaultRootElement();

					int defaultMaxLines = 100;
					if (root.getElementCount() <= defaultMaxLines) {
						return;
					}

					// Swing does not allow a document to be changed inside one of its own listener
					// callbacks, so the removal is queued to run after this notification finishes.
					EventQueue.invokeLater(new Runnable() {
						@Override
						public void run() {
							removeLines(doc, root);
						}
					});
					// Moves the caret to the end so the scroll pane follows the newest text. This
					// uses the length before the queued removal runs.
					logTextArea.setCaretPosition(doc.getLength());
				}

				private void removeLines(Document doc, Element root) {
					Element firstLine = root.getElement(0);
					try {
						// Removes the first line together with its newline, because the line
						// element's end offset lies just past the newline.
						doc.remove(0, firstLine.getEndOffset());
					} catch (BadLocationException ble) {
						System.out.println(ble);
					}
				}
			});
		}
		return logTextArea;
	}

	/**
	 * Called on the event thread through invokeLater in doCompare. The first piece has no leading
	 * newline, so it continues whatever line the log already ends with. For example, "a\nb\n"
	 * splits into "a" and "b", and the method appends "a", then "\nb", then the final "\n". An
	 * empty log string appends nothing.
	 */
	void addLogText(String log) {
		// split drops trailing empty strings, so a final newline in log is lost here and appended
		// again below. The lines are appended one by one, with a newline between them.
		String[] logs = log.split("\n");
		for (int i = 0; i < logs.length; i++) {
			getLogTextArea().append(i > 0 ? "\n" + logs[i] : logs[i]);
		}
		if (log.endsWith("\n")) {
			getLogTextArea().append("\n");
		}
		getLogTextArea().setCaretPosition(getLogTextArea().getDocument().getLength());
	}

	/**
	 * This method initializes executeButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getExecuteButton() {
		if (executeButton == null) {
			executeButton = new JButton("Execute");
			executeButton.setEnabled(false);
			executeButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The button's label records the state: setProcessing sets it to "Stop" while
					// a run is active and back to "Execute" afterwards, and this branch chooses
					// between starting and stopping by reading it.
					if (getExecuteButton().getText().equals("Execute")) {
						setProcessing(true);
						doCompare();
					} else {
						// Disabled so Stop cannot be pressed twice; setProcessing(false) enables
						// it again when Compare reports a result or an error.
						executeButton.setEnabled(false);
						doStop();
					}
				}
			});
		}
		return executeButton;
	}

	/**
	 * This method initializes optPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getOptPanel() {
		if (optPanel == null) {
			optPanel = new JPanel();
			optPanel.setLayout(new BorderLayout());
			optPanel.add(getExecuteButton(), BorderLayout.EAST);
			optPanel.add(getMatchPanel(), BorderLayout.CENTER);
		}
		return optPanel;
	}

	/**
	 * This method initializes matchPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getMatchPanel() {
		if (matchPanel == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setVgap(0);
			matchPanel = new JPanel();
			matchPanel.setLayout(flowLayout);
			matchPanel.add(getMatchFullRadioButton(), null);
			matchPanel.add(getMatchPartRadioButton(), null);
			matchPanel.add(getSeparator(), null);
			matchPanel.add(getFindSubjectRadioButton(), null);
			matchPanel.add(getFindObjectRadioButton(), null);
			matchPanel.add(getFindLabelObjectRadioButton(), null);

			// Each ButtonGroup makes its buttons mutually exclusive. Selecting Full Match and Find
			// Subject here gives each group a default, so a run never starts with nothing chosen
			// in a group.
			ButtonGroup fullMatchGroup = new ButtonGroup();
			fullMatchGroup.add(getMatchFullRadioButton());
			fullMatchGroup.add(getMatchPartRadioButton());
			getMatchFullRadioButton().setSelected(true);

			ButtonGroup findGroup = new ButtonGroup();
			findGroup.add(getFindSubjectRadioButton());
			findGroup.add(getFindObjectRadioButton());
			findGroup.add(getFindLabelObjectRadioButton());
			getFindSubjectRadioButton().setSelected(true);
		}
		return matchPanel;
	}

	/**
	 * Maps the selected find option to the number passed to Compare.outputResult: 1 for Find
	 * Subject, 2 for Find All Object and 3 for Find Label Object. The default selection makes the
	 * final 0 reachable only if no button in the group is selected.
	 */
	private int getFindType() {
		if (getFindSubjectRadioButton().isSelected()) {
			return 1;
		} else if (getFindObjectRadioButton().isSelected()) {
			return 2;
		} else if (getFindLabelObjectRadioButton().isSelected()) {
			return 3;
		}
		return 0;
	}

	/**
	 * False means Part Match is selected, because the two buttons share one group.
	 */
	private boolean isFullMatch() {
		return getMatchFullRadioButton().isSelected();
	}

	/**
	 * Opens a chooser in the working directory. If the dialog is not cancelled and returns a file,
	 * the file's canonical path is written into the given field. A cancelled dialog leaves the
	 * field unchanged. If resolving the canonical path fails, the stack trace is printed and the
	 * field also stays unchanged.
	 */
	private void selectFile(JTextField textField, int dialogType) {
		JFileChooser fileChooser = new JFileChooser("./");
		fileChooser.setDialogType(dialogType);

		// 親パネルを指定して、ファイル選択ダイアログを表示
		// showDialog with no button text keeps dialogType; showOpenDialog would set open.
		int result = fileChooser.showDialog(this, null);

		// 選択されたファイルを取得
		File file = fileChooser.getSelectedFile();

		// ファイルを選択した場合
		if (result != JFileChooser.CANCEL_OPTION) {
			// フルパス付きファイル名を表示
			if (file != null) {
				try {
					textField.setText(file.getCanonicalPath());
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				return;
			}
		}
	}

	/**
	 * Enables Execute only when all three paths are non-empty. The fields change only through
	 * selectFile, and validateExecute runs after every Ref button, so the button state stays in
	 * step with the fields.
	 */
	private void validateExecute() {
		boolean enable = true;
		if (getEndpointsTextField().getText().isEmpty() || getWordsTextField().getText().isEmpty()
				|| getOutputTextField().getText().isEmpty()) {
			enable = false;
		}
		getExecuteButton().setEnabled(enable);
	}

	/**
	 * Holds the most recent run so that doStop can reach it; each Execute replaces it. It is null
	 * until the first run.
	 */
	Compare compare = null;

	/**
	 * Runs on the event thread right after setProcessing(true). It reads the three paths, the find
	 * type and the match mode once, at the start of the run, so changing the controls later cannot
	 * affect the run; setProcessing disables them anyway.
	 */
	private void doCompare() {
		this.compare = new Compare(new File(getWordsTextField().getText()), new File(getEndpointsTextField().getText()),
				new SparqlQueryListener() {
					// The run calls the listeners on its own thread, so the window is changed on the
					// event thread.
					@Override
					public void sparqlExecuted(final String query) {
						EventQueue.invokeLater(new Runnable() {
							public void run() {
								addLogText(query);
							}
						});
					}
				});
		// Both callbacks end with setProcessing(false), so the controls are unlocked whether the
		// run succeeds or fails. The boolean result value is not used.
		compare.outputResult(getFindType(), isFullMatch(), new File(getOutputTextField().getText()),
				new CompareResultListener() {
					@Override
					public void uncaughtException(Thread t, final Throwable e) {
						EventQueue.invokeLater(new Runnable() {
							public void run() {
								// The failed Throwable's message is shown with the parent
								// component as the dialog's owner. A Throwable with no message
								// produces the text "Execute error:null".
								JOptionPane.showMessageDialog(parent, "Execute error:" + e.getMessage(), "Error",
										JOptionPane.ERROR_MESSAGE);
								setProcessing(false);
							}
						});
					}

					@Override
					public void resultReceived(boolean result) {
						EventQueue.invokeLater(new Runnable() {
							public void run() {
								setProcessing(false);
							}
						});
					}

				});
	}

	/**
	 * Does nothing if no run has been started, because compare is still null.
	 */
	private void doStop() {
		if (compare != null) {
			compare.stop();
		}
	}

	/**
	 * While a run is active, disables every Ref button and every radio button so the inputs cannot
	 * change mid-run; the path fields are already read-only. It always ends by enabling Execute,
	 * which undoes the disable done when Stop is pressed.
	 */
	private void setProcessing(boolean isProcess) {
		getEndpointsButton().setEnabled(!isProcess);
		getWordsButton().setEnabled(!isProcess);
		getOutputRefButton().setEnabled(!isProcess);
		getMatchFullRadioButton().setEnabled(!isProcess);
		getMatchPartRadioButton().setEnabled(!isProcess);
		getFindSubjectRadioButton().setEnabled(!isProcess);
		getFindObjectRadioButton().setEnabled(!isProcess);
		getFindLabelObjectRadioButton().setEnabled(!isProcess);
		if (isProcess) {
			getExecuteButton().setText("Stop");
		} else {
			getExecuteButton().setText("Execute");
		}
		getExecuteButton().setEnabled(true);
	}

	/**
	 * This method initializes matchFullRadioButton
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getMatchFullRadioButton() {
		if (matchFullRadioButton == null) {
			matchFullRadioButton = new JRadioButton("Full Match");
		}
		return matchFullRadioButton;
	}

	/**
	 * This method initializes matchPartRadioButton
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getMatchPartRadioButton() {
		if (matchPartRadioButton == null) {
			matchPartRadioButton = new JRadioButton("Part Match");
		}
		return matchPartRadioButton;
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
	 * This method initializes findLabelObjectRadioButton
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getFindLabelObjectRadioButton() {
		if (findLabelObjectRadioButton == null) {
			findLabelObjectRadioButton = new JRadioButton("Find Label Object");
		}
		return findLabelObjectRadioButton;
	}

	/**
	 * This method initializes separator
	 * 
	 * @return javax.swing.JSeparator
	 */
	private JSeparator getSeparator() {
		if (separator == null) {
			separator = new JSeparator(JSeparator.VERTICAL);
			// Sets a fixed preferred size so the vertical separator between the match and find
			// groups has a visible size in the FlowLayout.
			separator.setPreferredSize(new Dimension(5, 20));
		}
		return separator;
	}

	/**
	 * This method initializes outputTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getOutputTextField() {
		if (outputTextField == null) {
			outputTextField = new JTextField();
			outputTextField.setEditable(false);
		}
		return outputTextField;
	}

	/**
	 * This method initializes outputRefButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getOutputRefButton() {
		if (outputRefButton == null) {
			outputRefButton = new JButton("Ref");
			outputRefButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Uses a save dialog, so the chosen output file does not need to exist yet;
					// selectFile keeps the path either way.
					selectFile(getOutputTextField(), JFileChooser.SAVE_DIALOG);
					validateExecute();
				}
			});
		}
		return outputRefButton;
	}

}
