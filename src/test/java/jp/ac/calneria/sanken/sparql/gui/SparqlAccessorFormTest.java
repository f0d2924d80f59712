package jp.ac.calneria.sanken.sparql.gui;

import static jp.ac.calneria.sanken.sparql.gui.Gui.all;
import static jp.ac.calneria.sanken.sparql.gui.Gui.answer;
import static jp.ac.calneria.sanken.sparql.gui.Gui.click;
import static jp.ac.calneria.sanken.sparql.gui.Gui.clickLater;
import static jp.ac.calneria.sanken.sparql.gui.Gui.dialog;
import static jp.ac.calneria.sanken.sparql.gui.Gui.doubleClick;
import static jp.ac.calneria.sanken.sparql.gui.Gui.edt;
import static jp.ac.calneria.sanken.sparql.gui.Gui.fieldOf;
import static jp.ac.calneria.sanken.sparql.gui.Gui.find;
import static jp.ac.calneria.sanken.sparql.gui.Gui.get;
import static jp.ac.calneria.sanken.sparql.gui.Gui.menuItem;
import static jp.ac.calneria.sanken.sparql.gui.Gui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import jp.ac.calneria.sanken.sparql.EndpointSettings;
import jp.ac.calneria.sanken.sparql.EndpointSettingsManager;
import jp.ac.calneria.sanken.sparql.StandIn;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.SparqlStandInServer;

/**
 * The main window, driven as a user does (needs a display: run under Xvfb).
 */
public class SparqlAccessorFormTest {
	private static SparqlStandInServer server;
	private SparqlAccessorForm form;

	@BeforeClass
	public static void start() throws Exception {
		server = StandIn.start(null);
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	@Before
	public void open() throws Exception {
		new File("settings.xml").delete();
		EndpointSettingsManager.instance.setSettings(new EndpointSettings[0]);
		form = openForm();
	}

	@After
	public void close() throws Exception {
		edt(form::dispose);
	}

	private static SparqlAccessorForm openForm() throws Exception {
		return get(() -> {
			SparqlAccessorForm f = new SparqlAccessorForm();
			f.setSize(1280, 800);
			f.setVisible(true);
			return f;
		});
	}

	/**
	 * Types an endpoint into the combo box and confirms it with Enter.
	 */
	private String useEndpoint(String path) throws Exception {
		String url = StandIn.url(server, path);
		JComboBox<?> combo = find(form, JComboBox.class, null);
		edt(() -> combo.setSelectedItem(url));
		return url;
	}

	private void setOptions(Consumer<OptionDialog> change) throws Exception {
		clickLater(menuItem(form, "Option", "Option Setting"));
		OptionDialog dialog = dialog(OptionDialog.class);
		edt(() -> change.accept(dialog));
		click(find(dialog, JButton.class, "OK"));
		// the menu's action goes on once the dialog is closed
		edt(() -> {
		});
	}

	private static List<JButton> buttons(KeywordSearchPanel panel, String text) {
		List<JButton> ret = new ArrayList<JButton>();
		for (JButton b : all(panel, JButton.class)) {
			if (b.getText().equals(text)) {
				ret.add(b);
			}
		}
		// the LIMIT page buttons come first, the history buttons second
		return ret;
	}

	private void keywordSearch(KeywordSearchPanel panel, String word, String match, String type) throws Exception {
		edt(() -> find(panel, JTextField.class, null).setText(word));
		click(find(panel, JRadioButton.class, match));
		click(find(panel, JRadioButton.class, type));
		click(find(panel, JButton.class, "Find"));
	}

	@Test
	public void settingsAreWrittenSavedAndAskedFor() throws Exception {
		assertTrue(new File("settings.xml").exists());
		String url = useEndpoint("new/sparql");
		click(find(form, JButton.class, "New"));
		clickLater(menuItem(form, "File", "Save Settings"));
		answer(JOptionPane.YES_OPTION);
		waitFor("saved", () -> new String(readSettings()).contains(url));
		edt(form::dispose);

		form = openForm();
		JComboBox<?> combo = find(form, JComboBox.class, null);
		assertEquals(url, get(() -> combo.getItemAt(combo.getItemCount() - 1)));
		useEndpoint("other/sparql");
		click(find(form, JButton.class, "New"));
		SwingUtilitiesLater.close(form);
		assertTrue(answer(JOptionPane.NO_OPTION).contains("保存しますか"));
	}

	private static byte[] readSettings() {
		try {
			return Files.readAllBytes(new File("settings.xml").toPath());
		} catch (Exception e) {
			return new byte[0];
		}
	}

	/**
	 * Closes a window as its close box does, without waiting for what that opens.
	 */
	static class SwingUtilitiesLater {
		static void close(SparqlAccessorForm form) {
			javax.swing.SwingUtilities.invokeLater(() -> form.dispatchEvent(new WindowEvent(form, WindowEvent.WINDOW_CLOSING)));
		}
	}

	@Test
	public void keywordSearchPagesDrillsDownAndGoesBack() throws Exception {
		useEndpoint("sparql");
		KeywordSearchPanel panel = find(form, KeywordSearchPanel.class, null);
		JList<?> list = find(panel, JList.class, null);
		JTable table = find(panel, JTable.class, null);
		click(find(panel, JCheckBox.class, null));
		keywordSearch(panel, "item", "Part Match", "Find Subject");
		waitFor("the first page", () -> list.getModel().getSize() == 100 && buttons(panel, "→").get(0).isEnabled());
		click(buttons(panel, "→").get(0));
		waitFor("the second page", () -> list.getModel().getSize() == 20 && buttons(panel, "←").get(0).isEnabled());

		keywordSearch(panel, "東京", "Full Match", "Find All Object");
		waitFor("Tokyo", () -> list.getModel().getSize() == 1);
		edt(() -> list.setSelectedIndex(0));
		doubleClick(list, get(() -> list.getCellBounds(0, 0)));
		waitFor("Tokyo's triples", () -> table.getRowCount() == 4);
		int japan = get(() -> {
			for (int r = 0; r < table.getRowCount(); r++) {
				if (String.valueOf(table.getValueAt(r, 1)).equals(StandIn.EX + "Japan")) {
					table.setRowSelectionInterval(r, r);
					return r;
				}
			}
			return -1;
		});
		doubleClick(table, get(() -> table.getCellRect(japan, 1, true)));
		waitFor("Japan's triples", () -> table.getRowCount() == 3 && buttons(panel, "←").get(1).isEnabled());
		click(buttons(panel, "←").get(1));
		waitFor("back at Tokyo", () -> table.getRowCount() == 4 && buttons(panel, "→").get(1).isEnabled());
	}

	@Test
	public void sparqlTabRunsTheQueryAndSurvivesAnError() throws Exception {
		useEndpoint("sparql");
		JTabbedPane tabs = find(form, JTabbedPane.class, null);
		edt(() -> tabs.setSelectedIndex(2));
		SparqlSearchPanel panel = find(form, SparqlSearchPanel.class, null);
		JTextArea query = find(panel, JTextArea.class, null);
		JTable table = find(panel, JTable.class, null);
		JButton run = find(panel, JButton.class, "Run");
		edt(() -> query.setText("SELECT ?s WHERE { ?s <http://example.org/ontology/country> ?o }"));
		click(run);
		waitFor("the rows", () -> table.getRowCount() == 123 && find(form, JButton.class, "Save Result").isEnabled());
		edt(() -> query.setText("SELECT WHERE {"));
		click(run);
		assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Execute error:"));
		waitFor("the window usable again", () -> run.isEnabled() && tabs.isEnabled());
	}

	@Test
	public void optionSettingChangesTheRequestAndEnablesEdit() throws Exception {
		String url = useEndpoint("sparql");
		setOptions(dialog -> {
			find(dialog, JCheckBox.class, "Use Custom Parameter").setSelected(true);
			((JTextField) fieldOf(dialog, "Query Key")).setText("q");
			((JTextField) fieldOf(dialog, "Option")).setText("format=tsv");
			((JComboBox<?>) fieldOf(dialog, "Result Type")).setSelectedItem("TSV");
		});
		EndpointSettings setting = EndpointSettingsManager.instance.getSetting(url);
		assertTrue(setting.isUseCustomParam());
		assertEquals("q", setting.getQueryKey());
		assertEquals("format=tsv", setting.getOption());
		assertEquals(3, setting.getResultType());
		KeywordSearchPanel panel = find(form, KeywordSearchPanel.class, null);
		keywordSearch(panel, "Osaka", "Full Match", "Find All Object");
		waitFor("Osaka", () -> find(panel, JList.class, null).getModel().getSize() == 1);

		JTabbedPane tabs = find(form, JTabbedPane.class, null);
		assertTrue(!get(() -> tabs.isEnabledAt(3)));
		setOptions(dialog -> find(dialog, JCheckBox.class, "Editable").setSelected(true));
		waitFor("the Edit tab", () -> tabs.isEnabledAt(3));
	}

	@Test
	public void saveResultWritesTheRowsShown() throws Exception {
		useEndpoint("sparql");
		SparqlSearchPanel panel = find(form, SparqlSearchPanel.class, null);
		edt(() -> find(panel, JTextArea.class, null).setText(
				"SELECT ?s ?o WHERE { ?s <http://www.w3.org/2000/01/rdf-schema#label> ?o FILTER(lang(?o) = \"ja\") } ORDER BY ?s"));
		click(find(panel, JButton.class, "Run"));
		JButton save = find(form, JButton.class, "Save Result");
		waitFor("the rows", save::isEnabled);
		for (String type : new String[] { "TSV", "CSV" }) {
			click(find(form, JRadioButton.class, type));
			clickLater(save);
			JFileChooser chooser = find(dialog(JDialog.class), JFileChooser.class, null);
			File out = new File("result." + type.toLowerCase()).getAbsoluteFile();
			out.delete();
			edt(() -> {
				chooser.setSelectedFile(out);
				chooser.approveSelection();
			});
			waitFor("the file", out::exists);
			List<String> lines = Files.readAllLines(out.toPath(), StandardCharsets.UTF_8);
			String separator = type.equals("CSV") ? "," : "\t";
			assertEquals("s" + separator + "o", lines.get(0));
			assertEquals(StandIn.EX + "Japan" + separator + "日本@ja", lines.get(1));
			assertEquals(5, lines.size());
		}
	}

	@Test
	public void versionShowsItsNumberAndDate() throws Exception {
		clickLater(menuItem(form, "Help", "Version"));
		VersionDialog dialog = dialog(VersionDialog.class);
		String text = get(() -> find(dialog, JLabel.class, null).getText());
		assertTrue(text, text.contains("1.1.0") && text.contains("2013/10/10"));
		click(find(dialog, JButton.class, "OK"));
		waitFor("the dialog closed", () -> !dialog.isShowing());
	}
}
