/*
 * Shows a modal dialog with the program's version and date, read from GUIVersion and formatted as
 * year/month/day with ICU's SimpleDateFormat, centered on the owner. The OK button only hides it.
 */
package jp.ac.calneria.sanken.sparql.gui;

import com.ibm.icu.text.SimpleDateFormat;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

import jp.ac.calneria.sanken.Version;

/**
 * バージョン情報を表示するダイアログです。
 */
public class VersionDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public VersionDialog(Frame owner) {
		super(owner, "Version", true);
		Version version = new GUIVersion();
		JLabel label = new JLabel("SPARQL Accessor  Version " + version.getVersion() + "  ("
				+ new SimpleDateFormat("yyyy/MM/dd").format(version.getDate()) + ")");
		label.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// The dialog is hidden, not disposed, so the caller can show it again or dispose
				// of it.
				setVisible(false);
			}
		});
		this.setLayout(new BorderLayout());
		this.add(label, BorderLayout.CENTER);
		this.add(okButton, BorderLayout.SOUTH);
		this.pack();
		this.setLocationRelativeTo(owner);
	}
}
