/*
 * Holds one endpoint's options as a JavaBean: a public no-argument constructor plus a getter and
 * setter per field. That shape is what lets XMLEncoder and XMLDecoder save and restore arrays of
 * these settings. Fields keep their initial values until a setter runs, and XMLEncoder writes only
 * properties that differ from a fresh instance. getNamespaceList turns the white-space list into
 * separate entries. outputXML and inputXML form the persistence pair that EndpointSettingsManager
 * also uses to detect changes.
 */
package jp.ac.calneria.sanken.sparql;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * エンドポイントごとの設定です。<BR>
 * The defaults ask a standard endpoint in its standard form: the query under "query", no option,
 * UTF-8, and XML results.
 */
public class EndpointSettings {
	/**
	 * Null until set; EndpointSettingsManager uses this value as its map key.
	 */
	private String endpoint;
	private boolean useCustomParam = false;
	private String queryKey = "query";
	private String option = "";
	/**
	 * Namespace URIs, separated by white space.
	 */
	private String namespaces = "";
	/**
	 * The charset used to URL-encode queries and to decode answer text. It must be a charset name
	 * the JVM knows, or those conversions throw.
	 */
	private String encoding = "UTF-8";
	/**
	 * 0:XML, 1:JSON, 2:SSE, 3:TSV
	 */
	private int resultType = 0;
	private boolean editable = false;
	private String repositoryURL = "";
	private String repository = "";
	private String user = "";
	private String pass = "";
	/**
	 * Whether the cross search asks this endpoint.
	 */
	private boolean target = false;

	public String getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public boolean isUseCustomParam() {
		return useCustomParam;
	}

	public void setUseCustomParam(boolean useCustomParam) {
		this.useCustomParam = useCustomParam;
	}

	public String getQueryKey() {
		return queryKey;
	}

	public void setQueryKey(String queryKey) {
		this.queryKey = queryKey;
	}

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}

	public String getNamespaces() {
		return namespaces;
	}

	public void setNamespaces(String namespaces) {
		this.namespaces = namespaces;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public int getResultType() {
		return resultType;
	}

	public void setResultType(int resultType) {
		this.resultType = resultType;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public String getRepositoryURL() {
		return repositoryURL;
	}

	public void setRepositoryURL(String repositoryURL) {
		this.repositoryURL = repositoryURL;
	}

	public String getRepository() {
		return repository;
	}

	public void setRepository(String repository) {
		this.repository = repository;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public boolean isTarget() {
		return target;
	}

	public void setTarget(boolean target) {
		this.target = target;
	}

	/**
	 * @return the namespaces one by one; empty when none is set
	 */
	public List<String> getNamespaceList() {
		List<String> ret = new ArrayList<String>();
		// Trimming first stops leading white space from yielding an empty first token; for example
		// "  a  b " gives [a, b]. A blank string splits into one empty token, which the isEmpty
		// check drops.
		for (String ns : namespaces.trim().split("\\s+")) {
			if (!ns.isEmpty()) {
				ret.add(ns);
			}
		}
		return ret;
	}

	/**
	 * 設定一覧をXMLで書き出し、ストリームを閉じます。
	 */
	public static void outputXML(OutputStream out, EndpointSettings[] settings) {
		XMLEncoder encoder = new XMLEncoder(out);
		// The array is written as one object, which is what inputXML reads back.
		encoder.writeObject(settings);
		// close also flushes the XML document and closes out, so out can't be written to
		// afterwards.
		encoder.close();
	}

	/**
	 * XMLから設定一覧を読み込み、ストリームを閉じます。
	 *
	 * @return the settings, or null when the stream does not hold them
	 */
	public static EndpointSettings[] inputXML(InputStream in) {
		// try-with-resources closes the decoder, and with it in, whether reading succeeds or
		// fails.
		try (XMLDecoder decoder = new XMLDecoder(in)) {
			// A stream whose first object is not an EndpointSettings[] throws ClassCastException
			// here. An empty stream makes readObject throw ArrayIndexOutOfBoundsException. Both
			// are RuntimeExceptions and end in null below.
			return (EndpointSettings[]) decoder.readObject();
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}
}
