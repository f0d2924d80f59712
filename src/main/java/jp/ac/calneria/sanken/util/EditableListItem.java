/*
 * Immutable list entry pairing display text with a flag saying whether the entry may be deleted.
 */
package jp.ac.calneria.sanken.util;

public class EditableListItem {
	final public String text;
	final public boolean deleteable;

	public EditableListItem(final String text, final boolean deleteable) {
		this.text = text;
		this.deleteable = deleteable;
	}

	@Override
	public String toString() {
		// Returns the stored text unchanged, so an item built with null text yields null here.
		return this.text;
	}
}
