/*
 * Wraps a caller's DefaultListModel in a Swing list, with a text field and a Delete button below
 * it. The model is kept and returned as given, so every add or delete made here shows in the
 * caller's model. The selection listener decides whether Delete is enabled, and the button removes
 * whatever is selected at that moment.
 */
package jp.ac.calneria.sanken.util;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * A list of {@link EditableListItem}s with a text field: Enter adds the typed text as a new item,
 * and Delete removes the selected item unless it is not deleteable.
 */
public class EditableList extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Raw model; items may be of any type, but only deleteable EditableListItems enable Delete.
	 */
	private DefaultListModel model;

	private JList list = null;

	private JTextField textField = null;

	private JButton deleteButton = null;

	private JPanel inputPanel = null;

	public EditableList(DefaultListModel model) {
		super();
		this.model = model;
		this.setLayout(new BorderLayout());
		this.add(new JScrollPane(getList()), BorderLayout.CENTER);
		this.add(getInputPanel(), BorderLayout.SOUTH);
	}

	public DefaultListModel getModel() {
		return model;
	}

	/**
	 * This method initializes list
	 * 
	 * @return javax.swing.JList
	 */
	private JList getList() {
		if (list == null) {
			list = new JList(model);
			list.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
				public void valueChanged(javax.swing.event.ListSelectionEvent e) {
					Object item = list.getSelectedValue();
					// No selection (null) or any other item type disables the button.
					getDeleteButton().setEnabled(item instanceof EditableListItem && ((EditableListItem) item).deleteable);
				}
			});
		}
		return list;
	}

	private JPanel getInputPanel() {
		if (inputPanel == null) {
			inputPanel = new JPanel();
			inputPanel.setLayout(new BorderLayout());
			inputPanel.add(getTextField(), BorderLayout.CENTER);
			inputPanel.add(getDeleteButton(), BorderLayout.EAST);
		}
		return inputPanel;
	}

	/**
	 * This method initializes textField
	 * 
	 * @return javax.swing.JTextField
	 */
	public JTextField getTextField() {
		if (textField == null) {
			textField = new JTextField(40);
			textField.setToolTipText("Enter adds the text to the list; Enter on an empty field closes the list");
			textField.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Trimmed text is added; whitespace alone adds nothing and leaves the field as
					// it is.
					String text = textField.getText().trim();
					if (!text.isEmpty()) {
						// Items typed here are always deleteable.
						model.addElement(new EditableListItem(text, true));
						textField.setText("");
					}
				}
			});
		}
		return textField;
	}

	/**
	 * This method initializes deleteButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getDeleteButton() {
		if (deleteButton == null) {
			deleteButton = new JButton("Delete");
			// Starts disabled because nothing is selected yet.
			deleteButton.setEnabled(false);
			deleteButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// removeElement removes the first element equal to the selected value, by
					// equals.
					model.removeElement(getList().getSelectedValue());
				}
			});
		}
		return deleteButton;
	}
}
