/*
 * Sends each SPARQL query to the endpoint as a POST form body instead of in the URL, and always
 * parses the reply as JSON. The row limit travels as a request parameter (getParamLimit) while the
 * LIMIT and OFFSET clauses for the query text are empty.
 */
package jp.ac.calneria.sanken.sparql;

import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFactory;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class FukushimaAccessor extends CustomSparqlAccessor {

	public FukushimaAccessor(EndpointSettings endpoint) {
		super(endpoint);
	}
	public FukushimaAccessor(EndpointSettings endpoint,SparqlQueryListener queryListener) {
		super(endpoint,queryListener);
	}

	@Override
	protected ResultSet customQuery(String query)throws Exception{
		//URLの作成(クエリはPOSTで送信)
		URL url = new URL(setting.getEndpoint());
		// The format is fixed to JSON whatever the setting's result type, and the key is "query"
		// rather than setting.getQueryKey().
		String param="query="+URLEncoder.encode(query,setting.getEncoding())+"&operation=search&format=json";
		System.out.println("param:"+param);
		//接続
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestProperty("Accept-Language", "ja"); //日本向けのデータを要求(Content negotiationに従う)
		conn.setRequestProperty("Referer", setting.getEndpoint());
		// Must precede getOutputStream, which then sends the request as POST.
		conn.setDoOutput(true);
		OutputStream os = conn.getOutputStream();
		PrintStream ps = new PrintStream(os);
		ps.print(param);
		ps.close();

		ResultSet ret=ResultSetFactory.fromJSON(conn.getInputStream());

		//切断
		conn.disconnect();
		return ret;
	}
	/**
	 * 実際のデータセットに合わせたLIMITの送り方に変更
	 * @param limit LIMIT数
	 * @return LIMIT文字列
	 */
	@Override
	protected String getQueryLimit(int limit) {
		return "";
	}
	@Override
	protected String getQueryOffset(int offset){
		//Not Supported
		return "";
	}
	@Override
	protected String getParamLimit(int limit){
		// One more than asked, for example limit 100 yields "&LIMIT=101".
		return "&LIMIT="+(limit+1);
	}
}
