/*
 * A modal dialog with one check box per endpoint setting, labelled with its URL and preset from
 * its target flag. The OK callback from OptionDialog.createButtonPanel copies the boxes into the
 * same setting objects, so the caller's array changes in place. Cancel leaves the settings
 * untouched.
 */
package jp.ac.calneria.sanken.sparql.gui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import jp.ac.calneria.sanken.sparql.EndpointSettings;

/**
 * 横断検索の対象エンドポイントを選ぶダイアログです。<BR>
 * One check box per setting shows its target flag; OK writes the boxes back to the settings.
 * After setVisible returns, isValid() is true only if the user confirmed with OK.
 */
public class EndpointSelector extends JDialog {

	private static final long serialVersionUID = 1L;

	private EndpointSettings[] settings;
	private JCheckBox[] checkBoxes;
	private boolean ok = false;

	public EndpointSelector(Frame owner, EndpointSettings[] settings) {
		// Modal, so setVisible(true) blocks until OK or Cancel hides the dialog.
		super(owner, "Select Endpoints", true);
		this.settings = settings;
		JPanel boxes = new JPanel(new GridLayout(0, 1));
		// checkBoxes[i] belongs to settings[i]; the OK loop relies on that matching index.
		checkBoxes = new JCheckBox[settings.length];
		for (int i = 0; i < settings.length; i++) {
			checkBoxes[i] = new JCheckBox(settings[i].getEndpoint(), settings[i].isTarget());
			boxes.add(checkBoxes[i]);
		}
		this.setLayout(new BorderLayout());
		this.add(new JScrollPane(boxes), BorderLayout.CENTER);
		this.add(OptionDialog.createButtonPanel(this, () -> {
			for (int i = 0; i < checkBoxes.length; i++) {
				// Writes to the array passed in, since this.settings is that same array.
				this.settings[i].setTarget(checkBoxes[i].isSelected());
			}
			ok = true;
		}), BorderLayout.SOUTH);
		this.pack();
		this.setLocationRelativeTo(owner);
	}

	/**
	 * @return true once the user confirmed the selection with OK
	 */
	@Override
	public boolean isValid() {
		// Stays false after Cancel or after closing the window.
		return ok;
	}

	public EndpointSettings[] getSettings() {
		return settings;
	}
}
