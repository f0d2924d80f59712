package jp.ac.calneria.sanken.sparql;

import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFactory;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 通常のSPARQLアクセスヘルパクラス
 * 
 */
public class CustomSparqlAccessor extends SparqlWebAccessorBase {

	/**
	 * コンストラクタ
	 * @param endpoint エンドポイント情報
	 */
	public CustomSparqlAccessor(EndpointSettings endpoint,SparqlQueryListener queryListener) {
		super(endpoint,queryListener);
	}
	public CustomSparqlAccessor(EndpointSettings endpoint) {
		super(endpoint);
	}

	@Override
	protected ResultSet customQuery(String query)throws Exception{
		//URLの作成(クエリを含む)
		URL url = new URL(setting.getEndpoint()+"?"+setting.getQueryKey()+"="+URLEncoder.encode(query,setting.getEncoding())+"&"+setting.getOption());
		//接続
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestProperty("Accept-Language", "ja"); //日本向けのデータを要求(Content negotiationに従う)
		conn.setRequestProperty("Referer", setting.getEndpoint());
		// Any resultType other than 0 to 3 leaves ret null, so the caller gets null and the
		// response is never read.
		int resultType=setting.getResultType();
		ResultSet ret=null;
		// 1:JSON, 0:XML, 2:SSE, 3:TSV
		if(resultType==1){
			ret=ResultSetFactory.fromJSON(conn.getInputStream());
		}
		// XML and TSV are parsed while the rows are read, so the whole answer is read before the
		// connection is closed.
		else if(resultType==0){
			ret=ResultSetFactory.fromXML(getStream(conn.getInputStream()));
		}
		else if(resultType==2){
			ret=fromSSE(conn.getInputStream());
		}
		else if(resultType==3){
			ret=ResultSetFactory.fromTSV(getStream(conn.getInputStream()));
		}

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
		// For example, a limit of 100 gives "LIMIT 100".
		return "LIMIT "+limit;
	}
	@Override
	protected String getQueryOffset(int offset){
		return "OFFSET "+offset;
	}
	@Override
	protected String getParamLimit(int limit){
		// LIMIT goes into the query text through getQueryLimit, so no URL parameter is added here.
		return "";
	}

}
