/*
 * A dialog that loads one EndpointSettings into form fields and exposes the edited values through
 * getters. It never writes them back, so values reach a setting only when they are copied from the
 * getters. The static helpers addRow and createButtonPanel lay out label and field rows and the
 * OK/Cancel panel; EndpointSelector reuses createButtonPanel. The dialog is built non-modal, so
 * setVisible(true) returns at once and isOk means something only after the dialog is hidden.
 */
package jp.ac.calneria.sanken.sparql.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import jp.ac.calneria.sanken.sparql.EndpointSettings;

/**
 * エンドポイント設定を編集するダイアログです。It shows the values of a setting; isOk tells whether
 * the user confirmed them with OK.
 */
public class OptionDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * The result types in the order of their codes: 0 XML, 1 JSON, 2 SSE, 3 TSV.
	 */
	private static final String[] RESULT_TYPES = { "XML", "JSON", "SSE", "TSV" };

	private JCheckBox useCustomCheckBox = new JCheckBox("Use Custom Parameter");
	private JTextField queryKeyTextField = new JTextField(30);
	private JTextField optionTextField = new JTextField(30);
	private JComboBox<String> resultTypeComboBox = new JComboBox<String>(RESULT_TYPES);
	/**
	 * The list is made editable in the constructor, so getEncoding can return any typed name, not
	 * just these three.
	 */
	private JComboBox<String> encodingComboBox = new JComboBox<String>(new String[] { "UTF-8", "Shift_JIS", "EUC-JP" });
	private JTextArea namespacesTextArea = new JTextArea(4, 30);
	private JCheckBox editableCheckBox = new JCheckBox("Editable");
	private JTextField repositoryURLTextField = new JTextField(30);
	private JTextField repositoryTextField = new JTextField(30);
	private JTextField userTextField = new JTextField(30);
	private JPasswordField passwordField = new JPasswordField(30);
	private boolean ok = false;

	public OptionDialog(Frame owner, EndpointSettings setting) {
		// Only the setting's values are copied into the fields; the setting object itself is not
		// kept.
		super(owner, "Option Setting: " + setting.getEndpoint());
		useCustomCheckBox.setSelected(setting.isUseCustomParam());
		queryKeyTextField.setText(setting.getQueryKey());
		optionTextField.setText(setting.getOption());
		// The result-type code is used directly as the combo index, so codes 0 to 3 select XML,
		// JSON, SSE and TSV. A code outside that range makes setSelectedIndex throw
		// IllegalArgumentException.
		resultTypeComboBox.setSelectedIndex(setting.getResultType());
		// Made editable before selecting, so an encoding missing from the list is still shown as
		// the current item.
		encodingComboBox.setEditable(true);
		encodingComboBox.setSelectedItem(setting.getEncoding());
		// Shows one namespace per line for editing. getNamespaces returns the text as typed,
		// newlines included, and getNamespaceList splits it as white space.
		namespacesTextArea.setText(String.join("\n", setting.getNamespaceList()));
		editableCheckBox.setSelected(setting.isEditable());
		repositoryURLTextField.setText(setting.getRepositoryURL());
		repositoryTextField.setText(setting.getRepository());
		userTextField.setText(setting.getUser());
		passwordField.setText(setting.getPass());

		JPanel fields = new JPanel(new GridBagLayout());
		// Rows 0 and 6 hold check boxes, so they get an empty label to keep the fields in the
		// second column.
		addRow(fields, 0, "", useCustomCheckBox);
		addRow(fields, 1, "Query Key", queryKeyTextField);
		addRow(fields, 2, "Option", optionTextField);
		addRow(fields, 3, "Result Type", resultTypeComboBox);
		addRow(fields, 4, "Encoding", encodingComboBox);
		addRow(fields, 5, "Namespaces (one a line)", new JScrollPane(namespacesTextArea));
		addRow(fields, 6, "", editableCheckBox);
		addRow(fields, 7, "Repository URL", repositoryURLTextField);
		addRow(fields, 8, "Repository", repositoryTextField);
		addRow(fields, 9, "User", userTextField);
		addRow(fields, 10, "Password", passwordField);
		this.setLayout(new BorderLayout());
		this.add(fields, BorderLayout.CENTER);
		// OK only sets the flag; the field values are read afterwards through the getters.
		this.add(createButtonPanel(this, () -> ok = true), BorderLayout.SOUTH);
		this.pack();
		this.setLocationRelativeTo(owner);
	}

	/**
	 * Puts a label and its field on a row of a GridBagLayout.
	 */
	static void addRow(Container container, int row, String label, Component field) {
		GridBagConstraints c = new GridBagConstraints();
		// gridx stays RELATIVE, so the label is placed first in the row and the field next to it.
		c.gridy = row;
		c.insets = new Insets(2, 10, 2, 10);
		c.anchor = GridBagConstraints.WEST;
		container.add(new JLabel(label), c);
		// fill and weightx are set after the label is added, so only the field stretches with the
		// dialog width. GridBagLayout copies the constraints on add, so the label keeps its own.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		container.add(field, c);
	}

	/**
	 * OK and Cancel: both close the dialog, OK after running onOk.
	 */
	static JPanel createButtonPanel(final JDialog dialog, final Runnable onOk) {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton okButton = new JButton("OK");
		okButton.addActionListener(e -> {
			// onOk runs before the dialog hides, so code waiting on a modal setVisible sees its
			// effect once that call returns.
			onOk.run();
			dialog.setVisible(false);
		});
		JButton cancelButton = new JButton("Cancel");
		// Cancel only hides the dialog, leaving the OK flag false.
		cancelButton.addActionListener(e -> dialog.setVisible(false));
		panel.add(okButton);
		panel.add(cancelButton);
		return panel;
	}

	public boolean isOk() {
		return ok;
	}

	public boolean isUseCustom() {
		return useCustomCheckBox.isSelected();
	}

	public String getQueryKey() {
		return queryKeyTextField.getText();
	}

	public String getOption() {
		return optionTextField.getText();
	}

	public String getNamespaces() {
		return namespacesTextArea.getText();
	}

	public String getEncoding() {
		// May be a typed name, because the combo box is editable.
		return (String) encodingComboBox.getSelectedItem();
	}

	public int getResultType() {
		// The selected index is the result-type code stored in EndpointSettings.
		return resultTypeComboBox.getSelectedIndex();
	}

	public boolean isEditable() {
		return editableCheckBox.isSelected();
	}

	public String getRepositoryURL() {
		return repositoryURLTextField.getText();
	}

	public String getRepository() {
		return repositoryTextField.getText();
	}

	public String getUser() {
		return userTextField.getText();
	}

	public String getPassword() {
		// getPassword returns a char array, which is rebuilt as a String here.
		return new String(passwordField.getPassword());
	}
}
