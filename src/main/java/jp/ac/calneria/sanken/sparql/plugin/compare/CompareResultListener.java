package jp.ac.calneria.sanken.sparql.plugin.compare;

/**
 * Notifies the result of Compare.
 *
 */
public interface CompareResultListener extends Thread.UncaughtExceptionHandler {
	/**
	 * Receives the result of comparison.<br>
	 * 
	 * @param value result of the comparison
	 */
	public void resultReceived(boolean value);

}
