/*
 * Checks StringUtil's tooltip helpers and candidate filter, and drives EditableList through its
 * text field and delete button with Swing calls alone.
 */
package jp.ac.calneria.sanken.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;

import org.junit.Test;

public class UtilTest {

	@Test
	public void tooltipLinesAreSplitAndEscaped() {
		// A 90-character line is cut at 80, giving an 80-x piece and a 10-x piece, while
		// splitString leaves markup characters as they are.
		String text = "<a&b>\n" + String.join("", Collections.nCopies(90, "x"));
		assertEquals(Arrays.asList("<a&b>", String.join("", Collections.nCopies(80, "x")), "xxxxxxxxxx"),
				StringUtil.splitString(text));
		// makeHtmlString escapes &, < and >, joins the lines with <br> and wraps them in html
		// tags.
		assertEquals("<html>&lt;a&amp;b&gt;<br>x</html>", StringUtil.makeHtmlString(Arrays.asList("<a&b>", "x")));
	}

	@Test
	public void candidatesArePartHitsAndNoneBeforeTheListArrives() {
		assertEquals(Arrays.asList("http://x/label", "http://y/prefLabel"),
				StringUtil.getPartHitString(Arrays.asList("http://x/label", "http://x/name", "http://y/prefLabel"), "abel"));
		// A null list, as before candidates arrive, gives an empty result rather than an
		// exception.
		assertTrue(StringUtil.getPartHitString(null, "abel").isEmpty());
	}

	@Test
	public void enterAddsAndOnlyDeleteableItemsGo() {
		DefaultListModel model = new DefaultListModel();
		model.addElement(new EditableListItem("http://www.w3.org/2000/01/rdf-schema#label", false));
		EditableList list = new EditableList(model);
		list.getTextField().setText("http://x/name");
		list.getTextField().postActionEvent();
		assertEquals(2, model.getSize());
		assertTrue(((EditableListItem) model.get(1)).deleteable);
		assertEquals("", list.getTextField().getText());
		// Enter on the emptied field adds nothing.
		list.getTextField().postActionEvent();
		assertEquals(2, model.getSize());

		JList<?> items = (JList<?>) ((javax.swing.JScrollPane) list.getComponent(0)).getViewport().getView();
		JButton delete = (JButton) ((javax.swing.JPanel) list.getComponent(1)).getComponent(1);
		items.setSelectedIndex(0);
		// The delete button follows the selection: it is disabled while a non-deleteable item is
		// selected.
		assertFalse(delete.isEnabled());
		items.setSelectedIndex(1);
		delete.doClick();
		assertEquals(1, model.getSize());
	}
}
