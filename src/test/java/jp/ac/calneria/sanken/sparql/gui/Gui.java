/*
 * Lets GUI tests act as a user on the Swing event dispatch thread. edt and get run work there and
 * wait for it; clickLater only posts, because a click that opens a modal dialog would keep
 * invokeAndWait from returning. Lookups walk the component tree through all and find. waitFor,
 * dialog and showing poll up to 400 times, 50 ms apart, for windows that show up later.
 * EventThreadCheck records any repaint asked for from another thread.
 */
package jp.ac.calneria.sanken.sparql.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

/**
 * Test helper: finds the components of the program's windows and works them on the event thread,
 * as a user's clicks would.
 */
class Gui {

	/**
	 * invokeAndWait wraps a failure inside the action in an InvocationTargetException and throws
	 * an Error when called on the event thread itself, so tests call this only from their own
	 * thread.
	 */
	static void edt(Runnable action) throws Exception {
		SwingUtilities.invokeAndWait(action);
	}

	/**
	 * Checked exceptions from the Callable are wrapped so the lambda fits Runnable. The
	 * AtomicReference carries the value back to the calling thread.
	 */
	static <T> T get(Callable<T> value) throws Exception {
		AtomicReference<T> ret = new AtomicReference<T>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				ret.set(value.call());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return ret.get();
	}

	/**
	 * Clicks a button on the event thread without waiting: for a button that opens a modal dialog.
	 */
	static void clickLater(AbstractButton button) {
		// Returns at once; the caller then waits for the dialog with dialog or showing.
		SwingUtilities.invokeLater(button::doClick);
	}

	static void click(AbstractButton button) throws Exception {
		edt(button::doClick);
	}

	/**
	 * 400 tries 50 ms apart give about 20 seconds. The condition runs through get on the event
	 * thread, so it reads component state on the thread that owns it.
	 */
	static void waitFor(String what, BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			if (get(condition::getAsBoolean)) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/**
	 * The components of a type below root, in the order they were added.
	 */
	static <T extends Component> List<T> all(Container root, Class<T> type) {
		List<T> ret = new ArrayList<T>();
		// The search is depth-first. A component that is both of the type and a container comes
		// before the components inside it.
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				ret.add(type.cast(c));
			}
			if (c instanceof Container) {
				ret.addAll(all((Container) c, type));
			}
		}
		return ret;
	}

	/**
	 * The first component of the type whose text (of a button or a label) is text; any when text
	 * is null.
	 */
	static <T extends Component> T find(Container root, Class<T> type, String text) {
		for (T c : all(root, type)) {
			// Only buttons and labels have a text here, so a given text never matches any other
			// kind of component; those are found only with a null text.
			String t = c instanceof AbstractButton ? ((AbstractButton) c).getText()
					: c instanceof JLabel ? ((JLabel) c).getText() : null;
			if (text == null || text.equals(t)) {
				return c;
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " " + text);
	}

	/**
	 * The field that follows its label in a dialog's rows.
	 */
	static Component fieldOf(Container root, String label) {
		JLabel l = find(root, JLabel.class, label);
		Container row = l.getParent();
		// The loop stops one short of the end, so a label that is the last in its row has no field
		// and ends in the error below.
		for (int i = 0; i < row.getComponentCount() - 1; i++) {
			if (row.getComponent(i) == l) {
				return row.getComponent(i + 1);
			}
		}
		throw new AssertionError("no field after " + label);
	}

	static JMenuItem menuItem(JFrame frame, String menu, String item) {
		// The first menu whose text matches is searched, and the first item with the item text is
		// returned.
		for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
			if (frame.getJMenuBar().getMenu(i).getText().equals(menu)) {
				for (int j = 0; j < frame.getJMenuBar().getMenu(i).getItemCount(); j++) {
					if (frame.getJMenuBar().getMenu(i).getItem(j).getText().equals(item)) {
						return frame.getJMenuBar().getMenu(i).getItem(j);
					}
				}
			}
		}
		throw new AssertionError("no menu item " + menu + " > " + item);
	}

	/**
	 * Waits for a showing dialog of the type, e.g. JDialog for a message box.
	 */
	static <T extends JDialog> T dialog(Class<T> type) throws Exception {
		AtomicReference<T> ret = new AtomicReference<T>();
		waitFor("a " + type.getSimpleName(), () -> {
			// The first showing window of the type, in Window.getWindows order, is taken.
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) {
					ret.set(type.cast(w));
					return true;
				}
			}
			return false;
		});
		return ret.get();
	}

	/**
	 * Waits for a message box and answers it.
	 *
	 * @param option e.g. JOptionPane.YES_OPTION
	 * @return the message it showed
	 */
	static String answer(int option) throws Exception {
		// The pane is looked for in any showing window, since a message box is a dialog holding a
		// JOptionPane.
		JOptionPane pane = showing(JOptionPane.class, null);
		String message = get(() -> String.valueOf(pane.getMessage()));
		// The message is read first. The dialog that JOptionPane creates closes when the value is
		// set, so setting it answers the box.
		edt(() -> pane.setValue(option));
		return message;
	}

	/**
	 * Clicks a component at a point: count 2 is a double click, button 3 a right click.
	 */
	static void clickAt(Component c, Rectangle at, int count, int button) throws Exception {
		// The right button gets the button-3 mask and popupTrigger true. The point is 2 px inside
		// the rectangle so the click falls in that cell. Only MOUSE_CLICKED is sent, with no press
		// or release, so only listeners for clicks react.
		int mask = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
		edt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), mask,
				at.x + 2, at.y + 2, count, button == MouseEvent.BUTTON3, button)));
	}

	static void doubleClick(Component c, Rectangle at) throws Exception {
		clickAt(c, at, 2, MouseEvent.BUTTON1);
	}

	/**
	 * Waits for the right-click menu that holds the item, closes it and gives its label: the text
	 * that the menu acts on.
	 */
	static String popupLabel(String item) throws Exception {
		// The item's parent is taken as the popup menu, so this works only when the item sits
		// directly in a JPopupMenu.
		JPopupMenu popup = (JPopupMenu) showing(JMenuItem.class, item).getParent();
		return get(() -> {
			// Hiding the popup first keeps it from being found again by a later showing call.
			popup.setVisible(false);
			return popup.getLabel();
		});
	}

	/**
	 * While installed, notes a component painted from another thread than the event thread.
	 */
	static class EventThreadCheck extends RepaintManager {
		/**
		 * Volatile because a painting thread writes it and the test thread reads it. Only the last
		 * off-thread component is kept.
		 */
		volatile String offEventThread;

		@Override
		public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
			if (!SwingUtilities.isEventDispatchThread()) {
				offEventThread = c.getClass().getName() + " on " + Thread.currentThread().getName();
			}
			super.addDirtyRegion(c, x, y, w, h);
		}
	}

	/**
	 * Waits for a showing window that holds a component of the type, and gives the component.
	 */
	static <T extends Component> T showing(Class<T> type, String text) throws Exception {
		AtomicReference<T> ret = new AtomicReference<T>();
		waitFor("a " + type.getSimpleName() + " " + text, () -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing()) {
					// find throws AssertionError when this window lacks the component, so the
					// search moves on to the next window.
					try {
						ret.set(find(w, type, text));
						return true;
					} catch (AssertionError notHere) {
						// look on
					}
				}
			}
			return false;
		});
		return ret.get();
	}
}
