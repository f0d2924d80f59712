/*
 * Shows a modal dialog that edits one triple as text and turns the text back into Jena nodes. The
 * constructor fills the fields from the given nodes and picks the object kind. The rows and the
 * buttons come from OptionDialog, whose OK callback sets ok. The caller shows the dialog, then
 * reads ok and calls the getters after it closes, since they read the fields live.
 */
package jp.ac.calneria.sanken.sparql.gui;

import com.hp.hpl.jena.datatypes.TypeMapper;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * トリプルを編集するダイアログです。<BR>
 * The object is a resource or a literal (with a language or a datatype). The getters make the
 * nodes with the given model; an empty field gives null. ok tells whether the user pressed OK.
 */
public class TripleEditDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays false unless the OK callback runs, so closing the dialog any other way reports no
	 * change.
	 */
	public boolean ok = false;

	private Model model;
	private JTextField subjectTextField = new JTextField(40);
	private JTextField propertyTextField = new JTextField(40);
	private JTextField objectTextField = new JTextField(40);
	private JRadioButton resourceRadioButton = new JRadioButton("Resource");
	private JRadioButton literalRadioButton = new JRadioButton("Literal");
	private JTextField languageTextField = new JTextField(10);
	private JTextField datatypeTextField = new JTextField(40);

	public TripleEditDialog(RDFNode s, RDFNode p, RDFNode o, Model model) {
		super((Frame) null, "Triple", true);
		this.model = model;
		subjectTextField.setText(s == null ? "" : s.toString());
		propertyTextField.setText(p == null ? "" : p.toString());
		// A null object defaults to Literal, and only a non-literal node selects Resource; the
		// ButtonGroup below keeps exactly one of the two selected.
		literalRadioButton.setSelected(o == null || o.isLiteral());
		resourceRadioButton.setSelected(o != null && !o.isLiteral());
		if (o != null && o.isLiteral()) {
			Literal literal = o.asLiteral();
			// Only the lexical form goes into the object field, with the language and datatype in
			// their own fields, so getObject can rebuild the literal from the three.
			objectTextField.setText(literal.getLexicalForm());
			languageTextField.setText(literal.getLanguage());
			// A literal without a datatype URI shows an empty field, which getObject reads as no
			// datatype.
			datatypeTextField.setText(literal.getDatatypeURI() == null ? "" : literal.getDatatypeURI());
		} else if (o != null) {
			// A resource is shown by its toString, which is its URI for a named resource.
			objectTextField.setText(o.toString());
		}
		ButtonGroup group = new ButtonGroup();
		group.add(resourceRadioButton);
		group.add(literalRadioButton);
		JPanel kind = new JPanel();
		kind.add(resourceRadioButton);
		kind.add(literalRadioButton);

		JPanel fields = new JPanel(new GridBagLayout());
		OptionDialog.addRow(fields, 0, "Subject", subjectTextField);
		OptionDialog.addRow(fields, 1, "Property", propertyTextField);
		OptionDialog.addRow(fields, 2, "Object", objectTextField);
		OptionDialog.addRow(fields, 3, "", kind);
		OptionDialog.addRow(fields, 4, "Language", languageTextField);
		OptionDialog.addRow(fields, 5, "Datatype", datatypeTextField);
		this.setLayout(new BorderLayout());
		this.add(fields, BorderLayout.CENTER);
		// The lambda runs when OK is pressed; pack then sizes the dialog to the six rows.
		this.add(OptionDialog.createButtonPanel(this, () -> ok = true), BorderLayout.SOUTH);
		this.pack();
		this.setLocationRelativeTo(null);
	}

	public RDFNode getSubject() {
		// The text is trimmed, so a field holding only spaces gives null.
		return subjectTextField.getText().trim().isEmpty() ? null : model.createResource(subjectTextField.getText().trim());
	}

	public RDFNode getProperty() {
		return propertyTextField.getText().trim().isEmpty() ? null : model.createProperty(propertyTextField.getText().trim());
	}

	public RDFNode getObject() {
		// Literal text is used untrimmed, so its spaces stay in the value, while a resource URI is
		// trimmed.
		String text = objectTextField.getText();
		if (text.trim().isEmpty()) {
			return null;
		}
		if (resourceRadioButton.isSelected()) {
			return model.createResource(text.trim());
		}
		// The language is checked before the datatype: with "ja" and a datatype both filled, a
		// language-tagged literal is made and the datatype is ignored.
		if (!languageTextField.getText().trim().isEmpty()) {
			return model.createLiteral(text, languageTextField.getText().trim());
		}
		if (!datatypeTextField.getText().trim().isEmpty()) {
			// getSafeTypeByName yields a datatype for any URI, registering unknown ones, so an
			// unfamiliar datatype still gives a typed literal.
			return model.createTypedLiteral(text, TypeMapper.getInstance().getSafeTypeByName(datatypeTextField.getText().trim()));
		}
		return model.createLiteral(text);
	}
}
