/*
 * Keeps one EndpointSettings per endpoint URL in a process-wide singleton, and every public method
 * synchronizes on it. Change detection serializes all settings to XML and compares the text with
 * the snapshot taken by resetChanged. Because of this, an edit made directly on a setting object
 * from getSetting also counts as a change.
 */
package jp.ac.calneria.sanken.sparql;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The endpoint settings of the application, one per endpoint URL, in the order they were
 * registered.
 */
public class EndpointSettingsManager {
	/**
	 * Created eagerly; the constructor snapshots the empty map, so isChanged starts false.
	 */
	public static final EndpointSettingsManager instance = new EndpointSettingsManager();

	private Map<String, EndpointSettings> settings = new LinkedHashMap<String, EndpointSettings>();
	/**
	 * The settings as XML when they were last loaded or saved; isChanged compares against it.
	 */
	private String savedXML;

	private EndpointSettingsManager() {
		resetChanged();
	}

	/**
	 * Returns the setting of an endpoint, registering a default one when there is none.
	 */
	public synchronized EndpointSettings getSetting(String endpoint) {
		EndpointSettings setting = settings.get(endpoint);
		if (setting == null) {
			setting = new EndpointSettings();
			setting.setEndpoint(endpoint);
			// getSetting therefore never returns null, and a first lookup of a new URL by itself
			// makes isChanged true.
			settings.put(endpoint, setting);
		}
		return setting;
	}

	public synchronized EndpointSettings[] getSettings() {
		return settings.values().toArray(new EndpointSettings[0]);
	}

	/**
	 * Replaces every setting with the given ones.
	 */
	public synchronized void setSettings(EndpointSettings[] settings) {
		this.settings.clear();
		for (EndpointSettings setting : settings) {
			// A later setting with the same endpoint replaces an earlier one but keeps the earlier
			// one's place in the order.
			this.settings.put(setting.getEndpoint(), setting);
		}
	}

	/**
	 * Whether a setting was added or changed since the last resetChanged.
	 */
	public synchronized boolean isChanged() {
		return !toXML().equals(savedXML);
	}

	public synchronized void resetChanged() {
		savedXML = toXML();
	}

	private String toXML() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		EndpointSettings.outputXML(out, getSettings());
		// Decoded with the platform default charset; the comparison only needs the same settings
		// to give the same text each time.
		return out.toString();
	}
}
