/*
 * Swing panel for choosing an endpoint-property file, a resource CSV and an output file, then
 * running a CompareSubject on its worker thread. The three path fields can't be typed into; they
 * are only filled by a file chooser, and after each choice validateExecute enables Execute once
 * all three are set. Execute turns into Stop while a run is in progress, and the Ref buttons are
 * disabled until the run's listener reports success or failure. Log lines from the worker reach
 * the text area through the event thread, and the area trims itself to about a hundred lines.
 */
package jp.ac.calneria.sanken.sparql.plugin.compare;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;

import jp.ac.calneria.sanken.sparql.SparqlQueryListener;

public class CompareSubjectPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private JTextField epPropsTextField = null;
	private JButton endpointsButton = null;
	private JTextField resourceCsvField = null;
	private JButton resourceCsvButton = null;
	private JScrollPane logScrollPane = null;
	private JTextArea logTextArea = null;
	private JLabel epPropLabel = null;
	private JLabel resourceCsvLabel = null;
	private JButton executeButton = null;
	private JPanel optPanel = null;
	private JLabel outputLabel = null;
	private JTextField outputTextField = null;
	private JButton outputRefButton = null;
	private Component parent;

	/**
	 * Creates the panel; parent is used as owner of error dialogs.
	 */
	public CompareSubjectPanel(Component parent) {
		super();
		initialize();
		// parent is set after initialize, which is safe because it is only read by the error
		// dialog during a run.
		this.parent = parent;
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		// Rows: 0 endpoint-property file, 2 resource CSV, 3 output file, 4 the panel holding
		// Execute, 5 the log, which takes all spare space through its weights. Row 1 is empty.
		// Columns are label, stretching field, Ref button.
		GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
		gridBagConstraints17.gridx = 2;
		gridBagConstraints17.insets = new Insets(0, 0, 0, 10);
		gridBagConstraints17.gridy = 3;
		GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
		gridBagConstraints14.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints14.gridy = 3;
		gridBagConstraints14.weightx = 1.0;
		gridBagConstraints14.insets = new Insets(5, 10, 5, 0);
		gridBagConstraints14.gridx = 1;
		GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
		gridBagConstraints13.gridx = 0;
		gridBagConstraints13.gridy = 3;
		outputLabel = new JLabel("Output File");
		GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
		gridBagConstraints12.gridx = 0;
		gridBagConstraints12.gridwidth = 3;
		gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints12.gridy = 4;
		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.gridx = 0;
		gridBagConstraints11.insets = new Insets(0, 10, 0, 0);
		gridBagConstraints11.gridy = 2;
		resourceCsvLabel = new JLabel();
		resourceCsvLabel.setText("resource csv File");
		GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
		gridBagConstraints10.gridx = 0;
		gridBagConstraints10.insets = new Insets(0, 10, 0, 0);
		gridBagConstraints10.gridy = 0;
		epPropLabel = new JLabel();
		epPropLabel.setText("Endpoint-property List File");
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.fill = GridBagConstraints.BOTH;
		gridBagConstraints6.gridy = 5;
		gridBagConstraints6.weightx = 1.0;
		gridBagConstraints6.weighty = 1.0;
		gridBagConstraints6.insets = new Insets(10, 10, 10, 10);
		gridBagConstraints6.gridwidth = 3;
		gridBagConstraints6.gridx = 0;
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.gridx = 2;
		gridBagConstraints4.insets = new Insets(0, 0, 0, 10);
		gridBagConstraints4.gridy = 2;
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints3.gridy = 2;
		gridBagConstraints3.weightx = 1.0;
		gridBagConstraints3.insets = new Insets(5, 10, 5, 0);
		gridBagConstraints3.gridx = 1;
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.fill = GridBagConstraints.NONE;
		gridBagConstraints2.gridy = 0;
		gridBagConstraints2.insets = new Insets(10, 0, 0, 10);
		gridBagConstraints2.gridx = 2;
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(14, 10, 5, 0);
		gridBagConstraints.gridx = 1;
		this.setLayout(new GridBagLayout());
		this.add(getEpPropsTextField(), gridBagConstraints);
		this.add(getEndpointsButton(), gridBagConstraints2);
		this.add(getResourceCsvField(), gridBagConstraints3);
		this.add(getResourceCsvButton(), gridBagConstraints4);
		this.add(getLogScrollPane(), gridBagConstraints6);
		this.add(epPropLabel, gridBagConstraints10);
		this.add(resourceCsvLabel, gridBagConstraints11);
		this.add(getOptPanel(), gridBagConstraints12);
		this.add(outputLabel, gridBagConstraints13);
		this.add(getOutputTextField(), gridBagConstraints14);
		this.add(getOutputRefButton(), gridBagConstraints17);
	}

	/**
	 * This method initializes epPropsTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getEpPropsTextField() {
		if (epPropsTextField == null) {
			epPropsTextField = new JTextField();
			// Not editable, so the path only changes through selectFile, which is always followed
			// by validateExecute.
			epPropsTextField.setEditable(false);
		}
		return epPropsTextField;
	}

	/**
	 * This method initializes endpointsButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getEndpointsButton() {
		if (endpointsButton == null) {
			endpointsButton = new JButton("Ref");
			endpointsButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					selectFile(getEpPropsTextField(), JFileChooser.OPEN_DIALOG);
					validateExecute();
				}
			});
		}
		return endpointsButton;
	}

	/**
	 * This method initializes resourceCsvField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getResourceCsvField() {
		if (resourceCsvField == null) {
			resourceCsvField = new JTextField();
			resourceCsvField.setEditable(false);
		}
		return resourceCsvField;
	}

	/**
	 * This method initializes resourceCsvButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getResourceCsvButton() {
		if (resourceCsvButton == null) {
			resourceCsvButton = new JButton("Ref");
			resourceCsvButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					selectFile(getResourceCsvField(), JFileChooser.OPEN_DIALOG);
					validateExecute();
				}
			});
		}
		return resourceCsvButton;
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
				public void removeUpdate(DocumentEvent arg0) {

				}

				@Override
				public void changedUpdate(DocumentEvent arg0) {

				}

				@Override
				public void insertUpdate(DocumentEvent e) {
					// Each insert that leaves more than 100 lines removes just the first line. The
					// removal is deferred because a Swing document can't be changed from inside
					// its own listener.
					final Document doc = logTextArea.getDocument();
					// Get root element
					final Element root = doc.getDefaultRootElement();
					// Check number of lines in text area
					if (root.getElementCount() <= 100)
						return;
					// Use invokeLater to make sure updates to
					// text area are completed
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							removeLines(doc, root);
						}
					});
					// Moves the caret to the end so the log scrolls to the newest text.
					logTextArea.setCaretPosition(doc.getLength());
				}

				// Helper method to remove lines from start of document
				private void removeLines(Document doc, Element root) {
					Element firstLine = root.getElement(0);
					try {
						// The first element's end offset includes its newline, so the whole line
						// goes.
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
	 * The lines of the message are appended one by one, with a newline between them; a trailing
	 * newline is kept. "a\nb\n" appends "a\nb\n".
	 */
	void addLogText(String log) {
		// split drops trailing empty strings, so a final newline is restored by the check below.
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
			executeButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					// The button's label tells whether a run is active: "Execute" starts one, and
					// "Stop" asks the current CompareSubject to stop. The button is disabled until
					// the run ends, and the stop only takes effect after the row in progress.
					if (getExecuteButton().getText().equals("Execute")) {

						setProcessing(true);
						doCompare();
					} else {
						getExecuteButton().setEnabled(false);
						doStop();
					}
				}
			});
		}
		return executeButton;
	}

	private JPanel getOptPanel() {
		if (optPanel == null) {
			optPanel = new JPanel();
			optPanel.setLayout(new BorderLayout());
			optPanel.add(getExecuteButton(), BorderLayout.EAST);
		}
		return optPanel;
	}

	private void selectFile(JTextField tf, int dialogType) {
		// Starts in the working directory. Cancel or no selection leaves the field unchanged, and
		// so does a failure to resolve the canonical path.
		JFileChooser fileChooser = new JFileChooser("./");
		fileChooser.setDialogType(dialogType);

		// showDialog with no button text keeps dialogType; showOpenDialog would set open.
		int result = fileChooser.showDialog(this, null);
		File file = fileChooser.getSelectedFile();

		if (result == JFileChooser.CANCEL_OPTION || file == null) {
			return;
		}

		try {
			tf.setText(file.getCanonicalPath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void validateExecute() {
		boolean enable = true;
		// Execute is enabled only when all three paths are non-empty; whether the files exist
		// isn't checked here.
		if (getEpPropsTextField().getText().isEmpty() || getResourceCsvField().getText().isEmpty()
				|| getOutputTextField().getText().isEmpty()) {
			enable = false;
		}
		getExecuteButton().setEnabled(enable);
	}

	/**
	 * Holds the latest run so doStop can reach it. Each Execute replaces it, and it stays set
	 * after the run ends.
	 */
	CompareSubject compare = null;

	private void doCompare() {
		compare = new CompareSubject(new File(getResourceCsvField().getText()), new File(
				getEpPropsTextField().getText()), new SparqlQueryListener() {
			@Override
			public void sparqlExecuted(final String query) {
				// Called on the worker thread, so the text area is only touched from the event
				// thread.
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						addLogText(query);
					}
				});
			}
		});

		// Both callbacks come from the worker thread, so they hand their work to the event thread;
		// either one restores the buttons when the run ends.
		compare.outputResult(new File(getOutputTextField().getText()), new CompareResultListener() {

			@Override
			public void uncaughtException(Thread t, final Throwable e) {
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						JOptionPane.showMessageDialog(parent,
								"Execute error:" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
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

	private void doStop() {
		if (compare != null) {
			compare.stop();
		}
	}

	/**
	 * Execute is re-enabled in both directions: as Stop when a run starts, and again as Execute
	 * when it ends after a stop request.
	 */
	private void setProcessing(boolean isProcess) {
		getEndpointsButton().setEnabled(!isProcess);
		getResourceCsvButton().setEnabled(!isProcess);
		getOutputRefButton().setEnabled(!isProcess);

		if (isProcess) {
			getExecuteButton().setText("Stop");
		} else {
			getExecuteButton().setText("Execute");
		}
		getExecuteButton().setEnabled(true);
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
			outputRefButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// A save dialog, so a file that doesn't exist yet can be named; CompareSubject
					// creates it and any missing parent directories.
					selectFile(getOutputTextField(), JFileChooser.SAVE_DIALOG);
					validateExecute();
				}
			});
		}
		return outputRefButton;
	}
}
