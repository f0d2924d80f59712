/*
 * Drives the main SparqlAccessorForm as a user does, against two SparqlStandInServer instances:
 * one over the sample data and one over two resources under b.example. Before each test,
 * settings.xml is deleted, EndpointSettingsManager.instance is emptied and a new form is opened;
 * after it, the form is disposed. Work reaches the form through Gui clicks, typed text and dialog
 * answers. Results appear later, so tests poll for them with waitFor instead of reading them right
 * after a click. The tests cover settings files, the search tabs, options, saved results, the
 * version box, cross search, repository edits and both compare windows.
 */
package jp.ac.calneria.sanken.sparql.gui;

import static jp.ac.calneria.sanken.sparql.gui.Gui.all;
import static jp.ac.calneria.sanken.sparql.gui.Gui.answer;
import static jp.ac.calneria.sanken.sparql.gui.Gui.click;
import static jp.ac.calneria.sanken.sparql.gui.Gui.clickAt;
import static jp.ac.calneria.sanken.sparql.gui.Gui.clickLater;
import static jp.ac.calneria.sanken.sparql.gui.Gui.dialog;
import static jp.ac.calneria.sanken.sparql.gui.Gui.doubleClick;
import static jp.ac.calneria.sanken.sparql.gui.Gui.edt;
import static jp.ac.calneria.sanken.sparql.gui.Gui.fieldOf;
import static jp.ac.calneria.sanken.sparql.gui.Gui.find;
import static jp.ac.calneria.sanken.sparql.gui.Gui.get;
import static jp.ac.calneria.sanken.sparql.gui.Gui.menuItem;
import static jp.ac.calneria.sanken.sparql.gui.Gui.popupLabel;
import static jp.ac.calneria.sanken.sparql.gui.Gui.showing;
import static jp.ac.calneria.sanken.sparql.gui.Gui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.rdf.model.RDFNode;

import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import jp.ac.calneria.sanken.sparql.EndpointSettings;
import jp.ac.calneria.sanken.sparql.EndpointSettingsManager;
import jp.ac.calneria.sanken.sparql.PlainSparqlAccessor;
import jp.ac.calneria.sanken.sparql.StandIn;
import jp.ac.calneria.sanken.sparql.gui.Gui.EventThreadCheck;
import jp.ac.calneria.sanken.sparql.plugin.compare.ComparePanel;
import jp.ac.calneria.sanken.sparql.plugin.compare.CompareSubjectPanel;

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
	/**
	 * Serves the sample data, which most tests search.
	 */
	private static SparqlStandInServer server;
	/**
	 * Serves only the two resources given in start, so cross search and compare can tell its
	 * answers apart.
	 */
	private static SparqlStandInServer other;
	/**
	 * A new form for each test, created in open and disposed in close.
	 */
	private SparqlAccessorForm form;

	@BeforeClass
	public static void start() throws Exception {
		server = StandIn.start(null);
		// The Tokyo resource has a ja label and an en label. "item b" is one more subject whose
		// URI holds the word "item", which the cross search paging below counts on.
		other = StandIn.start("<http://b.example/tokyo> rdfs:label \"東京\"@ja , \"Tokyo\"@en .\n"
				+ "<http://b.example/item> rdfs:label \"item b\" .\n");
	}

	@AfterClass
	public static void stop() {
		server.stop();
		other.stop();
	}

	@Before
	public void open() throws Exception {
		// Deleting settings.xml and emptying the shared manager keeps endpoints saved or
		// registered by an earlier test out of this one.
		new File("settings.xml").delete();
		EndpointSettingsManager.instance.setSettings(new EndpointSettings[0]);
		form = openForm();
	}

	@After
	public void close() throws Exception {
		edt(form::dispose);
	}

	private static SparqlAccessorForm openForm() throws Exception {
		// The form is built and shown on the event thread. The fixed size lays components out
		// before tests read cell rectangles to click.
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
		// The form's first combo box is taken as the endpoint field. The full URL is returned so
		// tests can look the setting up in the manager.
		String url = StandIn.url(server, path);
		JComboBox<?> combo = find(form, JComboBox.class, null);
		edt(() -> combo.setSelectedItem(url));
		return url;
	}

	private void setOptions(Consumer<OptionDialog> change) throws Exception {
		// The menu item opens a modal OptionDialog, so it is clicked without waiting and the
		// dialog is then polled for.
		clickLater(menuItem(form, "Option", "Option Setting"));
		OptionDialog dialog = dialog(OptionDialog.class);
		// Fields are changed on the event thread before OK takes them into the endpoint's setting.
		edt(() -> change.accept(dialog));
		click(find(dialog, JButton.class, "OK"));
		// the menu's action goes on once the dialog is closed
		edt(() -> {
		});
	}

	/**
	 * The matches come in the order all gives, which the tests index with get(0) and get(1).
	 */
	private static List<JButton> buttons(java.awt.Container panel, String text) {
		List<JButton> ret = new ArrayList<JButton>();
		for (JButton b : all(panel, JButton.class)) {
			if (b.getText().equals(text)) {
				ret.add(b);
			}
		}
		// in the search tabs the LIMIT page buttons come first, the history buttons second
		return ret;
	}

	/**
	 * match and type are radio button texts. Find starts the search, and the caller waits for the
	 * results.
	 */
	private void keywordSearch(KeywordSearchPanel panel, String word, String match, String type) throws Exception {
		edt(() -> find(panel, JTextField.class, null).setText(word));
		click(find(panel, JRadioButton.class, match));
		click(find(panel, JRadioButton.class, type));
		click(find(panel, JButton.class, "Find"));
	}

	/**
	 * The row whose object (the second column) reads value.
	 */
	private static int rowOf(JTable table, String value) throws Exception {
		// Returns -1 when no row matches, which would make later row indexes fail.
		return get(() -> {
			for (int r = 0; r < table.getRowCount(); r++) {
				if (String.valueOf(table.getValueAt(r, 1)).equals(value)) {
					return r;
				}
			}
			return -1;
		});
	}

	@Test
	public void settingsAreWrittenSavedAndAskedFor() throws Exception {
		// open deleted the file, so opening the form must have written it again.
		assertTrue(new File("settings.xml").exists());
		String url = useEndpoint("new/sparql");
		// New registers the typed endpoint with the manager.
		click(find(form, JButton.class, "New"));
		clickLater(menuItem(form, "File", "Save Settings"));
		// Save Settings asks a yes-or-no question first, and the file is written only after the
		// answer, so the next line polls for it.
		answer(JOptionPane.YES_OPTION);
		// readSettings gives empty bytes while the file is missing or can't be read, so the poll
		// keeps trying instead of failing.
		waitFor("saved", () -> new String(readSettings()).contains(url));
		edt(form::dispose);

		form = openForm();
		JComboBox<?> combo = find(form, JComboBox.class, null);
		// The reopened form must list the saved endpoint last in the combo box.
		assertEquals(url, get(() -> combo.getItemAt(combo.getItemCount() - 1)));
		useEndpoint("other/sparql");
		click(find(form, JButton.class, "New"));
		// An endpoint added but not saved makes closing ask the question matched below; answering
		// no lets the window close.
		SwingUtilitiesLater.close(form);
		assertTrue(answer(JOptionPane.NO_OPTION).contains("保存しますか"));
	}

	/**
	 * Any read failure turns into an empty array, which no URL check can match.
	 */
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
		/**
		 * The close is posted without waiting because the save question it opens is modal.
		 */
		static void close(SparqlAccessorForm form) {
			javax.swing.SwingUtilities.invokeLater(() -> form.dispatchEvent(new WindowEvent(form, WindowEvent.WINDOW_CLOSING)));
		}
	}

	@Test
	public void keywordSearchPagesDrillsDownAndGoesBack() throws Exception {
		// The panel's first check box is ticked before the search. With it, the 120 items come as
		// a page of 100 and then a page of 20.
		useEndpoint("sparql");
		KeywordSearchPanel panel = find(form, KeywordSearchPanel.class, null);
		JList<?> list = find(panel, JList.class, null);
		JTable table = find(panel, JTable.class, null);
		click(find(panel, JCheckBox.class, null));
		keywordSearch(panel, "item", "Part Match", "Find Subject");
		// The first "→" is the page button; it becomes enabled once the first page shows a next
		// page.
		waitFor("the first page", () -> list.getModel().getSize() == 100 && buttons(panel, "→").get(0).isEnabled());
		click(buttons(panel, "→").get(0));
		waitFor("the second page", () -> list.getModel().getSize() == 20 && buttons(panel, "←").get(0).isEnabled());

		// A full match on "東京" over all objects finds only Tokyo.
		keywordSearch(panel, "東京", "Full Match", "Find All Object");
		waitFor("Tokyo", () -> list.getModel().getSize() == 1);
		// a right click acts on the item or row under the pointer, selected or not
		clickAt(list, get(() -> list.getCellBounds(0, 0)), 1, MouseEvent.BUTTON3);
		// The popup's label must be the subject under the pointer.
		assertEquals(StandIn.EX + "Tokyo", popupLabel("Show on Web Browser"));
		edt(() -> list.setSelectedIndex(0));
		// Double-clicking the subject shows its four triples in the table.
		doubleClick(list, get(() -> list.getCellBounds(0, 0)));
		waitFor("Tokyo's triples", () -> table.getRowCount() == 4);
		int japan = rowOf(table, StandIn.EX + "Japan");
		// Selecting the row after Japan's, with wrap-around (Japan in row 3 selects row 0), checks
		// that the right click below acts on the row under the pointer and not on the selection.
		edt(() -> table.setRowSelectionInterval((japan + 1) % 4, (japan + 1) % 4));
		clickAt(table, get(() -> table.getCellRect(japan, 1, true)), 1, MouseEvent.BUTTON3);
		assertEquals(StandIn.EX + "Japan", popupLabel("Show on Web Browser"));
		edt(() -> table.setRowSelectionInterval(japan, japan));
		// Double-clicking the object Japan drills down to Japan's three triples and enables the
		// history "←", the second button with that text.
		doubleClick(table, get(() -> table.getCellRect(japan, 1, true)));
		waitFor("Japan's triples", () -> table.getRowCount() == 3 && buttons(panel, "←").get(1).isEnabled());
		// Going back must restore Tokyo's four rows and enable the history "→".
		click(buttons(panel, "←").get(1));
		waitFor("back at Tokyo", () -> table.getRowCount() == 4 && buttons(panel, "→").get(1).isEnabled());
	}

	@Test
	public void sparqlTabRunsTheQueryAndSurvivesAnError() throws Exception {
		useEndpoint("sparql");
		JTabbedPane tabs = find(form, JTabbedPane.class, null);
		// Index 2 is the tab holding SparqlSearchPanel.
		edt(() -> tabs.setSelectedIndex(2));
		SparqlSearchPanel panel = find(form, SparqlSearchPanel.class, null);
		JTextArea query = find(panel, JTextArea.class, null);
		JTable table = find(panel, JTable.class, null);
		JButton run = find(panel, JButton.class, "Run");
		edt(() -> query.setText("SELECT ?s WHERE { ?s <http://example.org/ontology/country> ?o }"));
		click(run);
		// Three cities and 120 items have a country, giving 123 rows. Save Result is enabled once
		// the rows are shown.
		waitFor("the rows", () -> table.getRowCount() == 123 && find(form, JButton.class, "Save Result").isEnabled());
		edt(() -> query.setText("SELECT WHERE {"));
		click(run);
		// The malformed query leads to a message box starting "Execute error:". Once it is
		// answered, Run and the tabs must be enabled again.
		assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Execute error:"));
		waitFor("the window usable again", () -> run.isEnabled() && tabs.isEnabled());
	}

	@Test
	public void optionSettingChangesTheRequestAndEnablesEdit() throws Exception {
		String url = useEndpoint("sparql");
		// Each field is found through the label before it. Result Type "TSV" is stored as type 3,
		// as asserted below.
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
		// This search goes through the custom key and TSV answer, and must still find Osaka.
		keywordSearch(panel, "Osaka", "Full Match", "Find All Object");
		waitFor("Osaka", () -> find(panel, JList.class, null).getModel().getSize() == 1);

		JTabbedPane tabs = find(form, JTabbedPane.class, null);
		// Index 3 is the edit tab. It stays disabled until the endpoint is marked Editable.
		assertTrue(!get(() -> tabs.isEnabledAt(3)));
		setOptions(dialog -> find(dialog, JCheckBox.class, "Editable").setSelected(true));
		waitFor("the Edit tab", () -> tabs.isEnabledAt(3));
	}

	@Test
	public void saveResultWritesTheRowsShown() throws Exception {
		useEndpoint("sparql");
		SparqlSearchPanel panel = find(form, SparqlSearchPanel.class, null);
		// The ja labels come ordered by subject, so ex:Japan's label is the first data row.
		edt(() -> find(panel, JTextArea.class, null).setText(
				"SELECT ?s ?o WHERE { ?s <http://www.w3.org/2000/01/rdf-schema#label> ?o FILTER(lang(?o) = \"ja\") } ORDER BY ?s"));
		click(find(panel, JButton.class, "Run"));
		JButton save = find(form, JButton.class, "Save Result");
		waitFor("the rows", save::isEnabled);
		// The same rows are saved twice; the radio button picks a comma or a tab as separator.
		for (String type : new String[] { "TSV", "CSV" }) {
			click(find(form, JRadioButton.class, type));
			clickLater(save);
			// The save dialog is the first showing JDialog, and its chooser is taken from inside
			// it.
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
			// The header holds the variable names, and literals are written with their language
			// tag, as in "日本@ja".
			assertEquals("s" + separator + "o", lines.get(0));
			assertEquals(StandIn.EX + "Japan" + separator + "日本@ja", lines.get(1));
			// The header plus the four ja labels make five lines.
			assertEquals(5, lines.size());
		}
	}

	@Test
	public void versionShowsItsNumberAndDate() throws Exception {
		// The version dialog is modal, so it is opened without waiting.
		clickLater(menuItem(form, "Help", "Version"));
		VersionDialog dialog = dialog(VersionDialog.class);
		String text = get(() -> find(dialog, JLabel.class, null).getText());
		// The label must contain both the version number and the date written here.
		assertTrue(text, text.contains("1.1.0") && text.contains("2013/10/10"));
		click(find(dialog, JButton.class, "OK"));
		waitFor("the dialog closed", () -> !dialog.isShowing());
	}

	/**
	 * Clicks Find of the Cross Search tab and answers the endpoint selector.
	 */
	private void crossFind(CrossKeywordSearchPanel panel, boolean ok, String... endpoints) throws Exception {
		// Find opens the modal EndpointSelector, whose check boxes carry endpoint URLs as their
		// text. Passing no endpoints ticks none.
		clickLater(find(panel, JButton.class, "Find"));
		EndpointSelector selector = dialog(EndpointSelector.class);
		edt(() -> {
			for (String endpoint : endpoints) {
				find(selector, JCheckBox.class, endpoint).setSelected(true);
			}
		});
		click(find(selector, JButton.class, ok ? "OK" : "Cancel"));
	}

	@Test
	public void crossSearchAsksTheSelectedEndpoints() throws Exception {
		String a = useEndpoint("a/sparql");
		String b = StandIn.url(other, "sparql");
		// Namespaces are set on endpoints a and b. The "unchosen" endpoint is registered but never
		// ticked, so it must not add a row.
		EndpointSettingsManager.instance.getSetting(a).setNamespaces(StandIn.EX);
		EndpointSettingsManager.instance.getSetting(b).setNamespaces("http://b.example/");
		EndpointSettingsManager.instance.getSetting(StandIn.url(server, "unchosen"));
		CrossKeywordSearchPanel panel = find(form, CrossKeywordSearchPanel.class, null);
		JTable results = all(panel, JTable.class).get(0);
		JTable triples = all(panel, JTable.class).get(1);
		edt(() -> find(panel, JTextField.class, null).setText("東京"));
		click(find(panel, JRadioButton.class, "Find All Object"));
		crossFind(panel, true, a, b);
		// Each ticked endpoint gives one row: the endpoint in column 0 and the subject found in
		// column 1.
		waitFor("a row per endpoint", () -> results.getRowCount() == 2);
		assertEquals(a, get(() -> results.getValueAt(0, 0)));
		assertEquals("http://b.example/tokyo", get(() -> results.getValueAt(1, 1)));

		// Cancel must start no search and leave the two rows in place.
		crossFind(panel, false);
		edt(() -> results.setRowSelectionInterval(1, 1));
		doubleClick(results, get(() -> results.getCellRect(1, 1, true)));
		// b's tokyo has its two labels as triples.
		waitFor("the triples of b's subject", () -> triples.getRowCount() == 2);

		// Ticking the check box pages the next search. No box is ticked in the selector this time,
		// yet both a and b answer, so the selector must keep the earlier choice.
		click(find(panel, JCheckBox.class, null));
		edt(() -> find(panel, JTextField.class, null).setText("item"));
		click(find(panel, JRadioButton.class, "Part Match"));
		click(find(panel, JRadioButton.class, "Find Subject"));
		crossFind(panel, true);
		waitFor("the first page", () -> results.getRowCount() == 100);
		JButton next = buttons(panel, "→").get(0);
		waitFor("a next page", next::isEnabled);
		click(next);
		// a's 120 items fill the first page of 100. The next page shows a's last 20 plus b's
		// single item, 21 rows with b's last, and no further page.
		waitFor("the rest from both", () -> results.getRowCount() == 21
				&& b.equals(results.getValueAt(20, 0)) && !next.isEnabled());
	}

	@Test
	public void editTabChangesTheRepository() throws Exception {
		String url = useEndpoint("sparql");
		EndpointSettings setting = EndpointSettingsManager.instance.getSetting(url);
		setOptions(dialog -> {
			// The repository URL is the server root without its trailing slash, and the repository
			// is "demo", the same pair AllegroEditorTest uses.
			find(dialog, JCheckBox.class, "Editable").setSelected(true);
			((JTextField) fieldOf(dialog, "Repository URL")).setText(StandIn.url(server, "").replaceAll("/$", ""));
			((JTextField) fieldOf(dialog, "Repository")).setText("demo");
		});
		JTabbedPane tabs = find(form, JTabbedPane.class, null);
		edt(() -> tabs.setSelectedIndex(3));
		RepositoryKeywordSearchEditPanel panel = find(form, RepositoryKeywordSearchEditPanel.class, null);
		JList<?> list = find(panel, JList.class, null);
		JTable table = find(panel, JTable.class, null);
		edt(() -> find(panel, JTextField.class, null).setText("Kyoto"));
		click(find(panel, JRadioButton.class, "Part Match"));
		click(find(panel, JButton.class, "Find"));
		waitFor("Kyoto", () -> list.getModel().getSize() == 1);
		edt(() -> list.setSelectedIndex(0));
		doubleClick(list, get(() -> list.getCellBounds(0, 0)));
		waitFor("Kyoto's triples", () -> table.getRowCount() == 4);

		// Adds the literal "千年の都"@ja to the row's subject, Kyoto, giving a fifth row.
		triple(table, 0, "Add New Object to This Subject", "千年の都", "ja");
		waitFor("the added row", () -> table.getRowCount() == 5);
		// Together with deleting row 1 below, this edit must leave neither the added literal nor
		// the original comment, as the read-back checks.
		triple(table, 0, "Edit This Triple", "古い都", "ja");
		// Delete asks for confirmation first, then reports success in a second message box.
		rightClick(table, 1, "Delete This Triple");
		answer(JOptionPane.OK_OPTION);
		assertEquals("Delete Succeed.", answer(JOptionPane.OK_OPTION));
		waitFor("the deleted row", () -> table.getRowCount() == 4);
		// An empty object and language must be refused with a "Wrong Triple" message, changing
		// nothing.
		triple(table, 0, "Add New Object to This Subject", "", "");
		assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Wrong Triple"));

		Set<String> comments = new TreeSet<String>();
		// A fresh PlainSparqlAccessor for the same setting reads the repository directly, without
		// the form. The objects are collected as strings.
		for (Map<String, RDFNode> row : new PlainSparqlAccessor(setting).findTripleFromSubject(StandIn.EX + "Kyoto")) {
			comments.add(row.get("o").toString());
		}
		// Four objects remain: the edit replaced one and the delete removed one.
		assertEquals(4, comments.size());
		assertTrue(comments.toString(), comments.contains("古い都@ja"));
		assertTrue(comments.toString(), !comments.contains("古都@ja") && !comments.contains("千年の都@ja"));

		// a drill-down to an object makes it the subject that the edits act on
		int japan = rowOf(table, StandIn.EX + "Japan");
		edt(() -> table.setRowSelectionInterval(japan, japan));
		doubleClick(table, get(() -> table.getCellRect(japan, 1, true)));
		waitFor("Japan's triples", () -> table.getRowCount() == 3);
		rightClick(table, 0, "Add New Object to This Subject");
		TripleEditDialog dialog = dialog(TripleEditDialog.class);
		// The add dialog opened from the drill-down table must fill in Japan as its subject.
		// Cancel leaves the repository unchanged.
		assertEquals(StandIn.EX + "Japan", get(() -> ((JTextField) fieldOf(dialog, "Subject")).getText()));
		click(find(dialog, JButton.class, "Cancel"));

		// the first page of a specific-object search asks the properties chosen in its dialog
		JRadioButton specific = find(panel, JRadioButton.class, "Find Specific Object");
		click(specific);
		// A single click is posted later, as a bare MOUSE_CLICKED, because the PropertyDialog it
		// opens is modal.
		SwingUtilities.invokeLater(() -> specific.dispatchEvent(new MouseEvent(specific, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, 2, 2, 1, false, MouseEvent.BUTTON1)));
		JTextField property = find(dialog(RepositoryKeywordSearchEditPanel.PropertyDialog.class), JTextField.class, null);
		edt(() -> {
			property.setText("http://example.org/ontology/population");
			// Enter adds the property, Enter on the empty field confirms the list
			property.postActionEvent();
			// The second Enter, now on an empty field, confirms the one-property list.
			property.postActionEvent();
		});
		// Searching the population value through the chosen property must give Osaka alone.
		edt(() -> find(panel, JTextField.class, null).setText("8800000"));
		click(find(panel, JButton.class, "Find"));
		waitFor("Osaka by its population", () -> list.getModel().getSize() == 1
				&& String.valueOf(list.getModel().getElementAt(0)).equals(StandIn.EX + "Osaka"));
	}

	/**
	 * Selects a row and picks an item of its right-click menu.
	 */
	private static void rightClick(JTable table, int row, String item) throws Exception {
		// The row is selected first and then right-clicked in its first cell, where the menu
		// opens.
		edt(() -> table.setRowSelectionInterval(row, row));
		clickAt(table, get(() -> table.getCellRect(row, 0, true)), 1, MouseEvent.BUTTON3);
		// The menu item opens a modal dialog, so it is clicked without waiting.
		clickLater(showing(JMenuItem.class, item));
	}

	/**
	 * Picks an item of a row's menu and fills the triple dialog's object with a literal.
	 */
	private static void triple(JTable table, int row, String item, String object, String language) throws Exception {
		rightClick(table, row, item);
		TripleEditDialog dialog = dialog(TripleEditDialog.class);
		edt(() -> {
			((JTextField) fieldOf(dialog, "Object")).setText(object);
			((JTextField) fieldOf(dialog, "Language")).setText(language);
			// Choosing Literal makes the text an object literal with the given language, not a
			// URI.
			find(dialog, JRadioButton.class, "Literal").setSelected(true);
		});
		// OK applies the change; the caller waits for the table or message that follows.
		click(find(dialog, JButton.class, "OK"));
	}

	/**
	 * Clicks Execute of a compare window and waits for the run's end; the run leaves the window to
	 * the event thread.
	 */
	private static void execute(JButton execute, BooleanSupplier end) throws Exception {
		// The check is installed only for this run and removed in finally, even when the wait
		// times out.
		EventThreadCheck check = new EventThreadCheck();
		RepaintManager.setCurrentManager(check);
		try {
			click(execute);
			waitFor("the run's end", end);
		} finally {
			RepaintManager.setCurrentManager(null);
		}
		// Any repaint asked for from another thread fails the test with the component's class and
		// the thread's name.
		assertEquals(null, check.offEventThread);
	}

	/**
	 * Chooses a file with a Ref button of a compare window.
	 */
	private static void choose(JButton ref, File file) throws Exception {
		clickLater(ref);
		// The chooser may sit in any showing window, so it is found with showing.
		JFileChooser chooser = showing(JFileChooser.class, null);
		edt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	@Test
	public void compareWindowWritesAndStops() throws Exception {
		File endpoints = new File("endpoints.txt").getAbsoluteFile();
		// One endpoint per line: the sample server first, then the other one.
		Files.write(endpoints.toPath(), Arrays.asList(StandIn.url(server, "sparql"), StandIn.url(other, "sparql")));
		File words = new File("words.csv").getAbsoluteFile();
		// The words are written in SJIS, the charset in which the compare window's files are read
		// and written here. "nothing" matches neither server.
		Files.write(words.toPath(), Arrays.asList("東京", "nothing"), Charset.forName("SJIS"));
		File out = new File("compare.csv").getAbsoluteFile();
		out.delete();
		clickLater(menuItem(form, "Option", "Compare"));
		ComparePanel panel = showing(ComparePanel.class, null);
		List<JButton> refs = buttons(panel, "Ref");
		choose(refs.get(0), endpoints);
		choose(refs.get(1), words);
		choose(refs.get(2), out);
		click(find(panel, JRadioButton.class, "Find Label Object"));
		JButton execute = find(panel, JButton.class, "Execute");
		// The run has ended when the output file exists, the button reads Execute again and the
		// log holds "query end.".
		execute(execute, () -> out.exists() && execute.getText().equals("Execute")
				&& find(panel, JTextArea.class, null).getText().contains("query end."));
		// The second line holds the word, then the subject from each endpoint in file order, then
		// a trailing comma.
		assertEquals("東京,http://example.org/resource/Tokyo,http://b.example/tokyo,",
				Files.readAllLines(out.toPath(), Charset.forName("SJIS")).get(1));
		// The log must also show the queries that were run.
		assertTrue(get(() -> find(panel, JTextArea.class, null).getText()).contains("SELECT"));

		// 5000 words make the run last long enough to be stopped while under way.
		Files.write(words.toPath(), Collections.nCopies(5000, "item 001"), Charset.forName("SJIS"));
		click(execute);
		waitFor("a run under way", () -> execute.getText().equals("Stop"));
		// The pause lets the run write some rows before Stop is clicked.
		Thread.sleep(500);
		click(execute);
		waitFor("the stop", () -> execute.getText().equals("Execute"));
		// 5000 words plus a header would make 5001 lines, so fewer lines show the stop ended the
		// run early.
		assertTrue(Files.readAllLines(out.toPath(), Charset.forName("SJIS")).size() < 5001);
	}

	@Test
	public void compareSubjectsWindowWritesTheValues() throws Exception {
		String a = StandIn.url(server, "sparql");
		File properties = new File("endp_prop.txt").getAbsoluteFile();
		// Each line pairs an endpoint with a property, separated by a comma.
		Files.write(properties.toPath(), Arrays.asList(a + ",http://example.org/ontology/country"));
		File csv = new File("resources.csv").getAbsoluteFile();
		// The first line names the endpoint after "label"; each later line gives a label and a
		// resource.
		Files.write(csv.toPath(), Arrays.asList("label," + a, "大阪," + StandIn.EX + "Osaka"), Charset.forName("SJIS"));
		File out = new File("subjects.csv").getAbsoluteFile();
		out.delete();
		clickLater(menuItem(form, "Option", "Compare Subjects"));
		CompareSubjectPanel panel = showing(CompareSubjectPanel.class, null);
		List<JButton> refs = buttons(panel, "Ref");
		choose(refs.get(0), properties);
		choose(refs.get(1), csv);
		choose(refs.get(2), out);
		JButton execute = find(panel, JButton.class, "Execute");
		execute(execute, () -> out.exists() && execute.getText().equals("Execute")
				&& find(panel, JTextArea.class, null).getText().contains("query end."));
		// The header line repeats the endpoint between empty cells. Osaka's line adds the country
		// property and its value ex:Japan, each followed by a comma.
		assertEquals(Arrays.asList("," + a + ",,,", "大阪," + StandIn.EX + "Osaka,http://example.org/ontology/country,"
				+ StandIn.EX + "Japan,"), Files.readAllLines(out.toPath(), Charset.forName("SJIS")));
	}
}
