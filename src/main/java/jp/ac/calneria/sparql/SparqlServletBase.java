/*
 * Base servlet that routes GET and POST alike through start. start decodes parameters as UTF-8,
 * stores the chosen endpoint setting in the session, then calls the subclass's process. Subclasses
 * read the setting with getEndpointSettings and reply through response or error, which always send
 * UTF-8 JSON.
 */
package jp.ac.calneria.sparql;

import java.io.IOException;
import java.util.Collections;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jp.ac.calneria.sanken.sparql.EndpointSettings;
import jp.ac.calneria.sanken.sparql.EndpointSettingsManager;

import net.arnx.jsonic.JSON;

/**
 * SPARQLエンドポイントを使うサーブレットの基底クラスです。<BR>
 * GET and POST both go to process. A request with an "endpoint" parameter starts the session and
 * keeps that endpoint's setting in it; later requests of the session use that setting.
 */
public abstract class SparqlServletBase extends HttpServlet {
	private static final long serialVersionUID = 1L;
	/**
	 * Session attribute key, shared by start and getEndpointSettings.
	 */
	private static final String SETTINGS = "endpointSettings";

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		start(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		start(request, response);
	}

	private void start(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// This must run before the first getParameter, or the container decodes the parameters
		// with its own default.
		request.setCharacterEncoding("UTF-8");
		String endpoint = request.getParameter("endpoint");
		if (endpoint != null) {
			// A session is made if none exists, and a later request with another endpoint replaces
			// the stored setting.
			request.getSession(true).setAttribute(SETTINGS, EndpointSettingsManager.instance.getSetting(endpoint));
		}
		process(request, response);
	}

	/**
	 * リクエストを処理します。
	 */
	protected abstract void process(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException;

	/**
	 * @return the endpoint setting kept in the session, or null when there is none
	 */
	protected EndpointSettings getEndpointSettings(HttpServletRequest request) {
		// false avoids making a session just to read; with no session, or none with the attribute,
		// the result is null.
		HttpSession session = request.getSession(false);
		return session == null ? null : (EndpointSettings) session.getAttribute(SETTINGS);
	}

	/**
	 * JSONを応答します。
	 */
	protected void response(HttpServletRequest request, HttpServletResponse response, String json)
			throws IOException {
		// The content type is set before getWriter, so the writer encodes in UTF-8.
		response.setContentType("application/json; charset=UTF-8");
		response.getWriter().write(json);
	}

	/**
	 * エラーを {"error": message} のJSONで応答します。
	 */
	protected void error(HttpServletRequest request, HttpServletResponse response, String message)
			throws IOException {
		// JSON.encode escapes the message, so a message "bad" yields {"error":"bad"}.
		response(request, response, JSON.encode(Collections.singletonMap("error", message)));
	}
}
