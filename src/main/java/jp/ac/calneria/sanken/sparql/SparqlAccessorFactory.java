package jp.ac.calneria.sanken.sparql;

import java.util.List;

/**
 * Sparql接続オブジェクトを作るファクトリークラスです。
 *
 */
public class SparqlAccessorFactory {

	/**
	 * SPARQL接続用のインターフェースを作成します。
	 *
	 * @param setting SPARQLエンドポイントの設定
	 * @return 作成されたSPARQL接続用のインターフェース
	 */
	public static SparqlAccessor createSparqlAccessor(EndpointSettings setting) {

		// Order matters: an editable setting always gets AllegroAccessor, and a custom-param
		// setting always gets CustomSparqlAccessor, whatever the endpoint URL. The endpoint is
		// read only when both are false, so a null endpoint throws NullPointerException there.
		if (setting.isEditable()) {
			//編集可能なエンドポイントの場合
			return new AllegroAccessor(setting);
		} else if (setting.isUseCustomParam()) {
			//カスタムパラメータを使う場合
			return new CustomSparqlAccessor(setting);
		} else if (setting.getEndpoint().contains("SparqlEPCU")) {
			//SparqlEPCUのSPARQLEndpointの時
			return new EpcuAccessor(setting);
		} else if (setting.getEndpoint().contains("wikipediaontology")) {
			//wikipediaontologyのSPARQLEndpointの時
			return new WikipediaontologyAccessor(setting);
		} else if (setting.getEndpoint().contains("fukushima.archive-disasters.jp")) {
			//fukushima.archive-disasters.jpの時
			return new FukushimaAccessor(setting);
		} else if (setting.getEndpoint().contains("wordnet")) {
			//Wordnetの時
			return new WordnetAccessor(setting);
		} else if (setting.getEndpoint().contains("socia")) {
			//SociaのSPARQLEndpointの時
			return new SociaAccessor(setting);
		} else if (setting.getEndpoint().contains("lod.ac")) {
			//lod.acのSPARQLEndpointの時
			return new LodacAccessor(setting);
		} else {
			// Endpoint keys are case-sensitive substring matches and the first hit wins, so a URL
			// containing both "wordnet" and "lod.ac" yields WordnetAccessor. Any unmatched URL
			// falls back to Virtuoso.
			return new VirtuosoAccessor(setting);
		}

	}

	/**
	 * 複数のSPARQL接続を束ねた接続クラスを作成します。
	 *
	 * @param settings SPARQLエンドポイントの設定一覧
	 * @return 作成されたSPARQL接続用のインターフェース
	 */
	public static SparqlAccessor createSparqlAccessor(List<EndpointSettings> settings) {
		return new CrossSparqlAccessor(settings);
	}

	/**
	 * スレッドでSPARQLクエリ実行を非同期に実行できるようにするインターフェースを作成します。
	 *
	 * @param setting  SPARQLエンドポイントの設定
	 * @param listener 実行終了後に呼び出されるメソッドを持つ{@code SparqlQueryListener}
	 * @return 作成されたインターフェース
	 */
	public static ThreadedSparqlAccessor createSparqlAccessor(EndpointSettings setting,
			SparqlQueryListener listener) {

		// These are the same checks in the same order as the single-setting overload. Change both
		// together so plain and threaded use pick the same accessor class.
		if (setting.isEditable()) {
			return new AllegroAccessor(setting, listener);
		} else if (setting.isUseCustomParam()) {
			return new CustomSparqlAccessor(setting, listener);
		} else if (setting.getEndpoint().contains("SparqlEPCU")) {
			return new EpcuAccessor(setting, listener);
		} else if (setting.getEndpoint().contains("wikipediaontology")) {
			return new WikipediaontologyAccessor(setting, listener);
		} else if (setting.getEndpoint().contains("fukushima.archive-disasters.jp")) {
			return new FukushimaAccessor(setting, listener);
		} else if (setting.getEndpoint().contains("wordnet")) {
			return new WordnetAccessor(setting, listener);
		} else if (setting.getEndpoint().contains("socia")) {

			return new SociaAccessor(setting, listener);
		} else if (setting.getEndpoint().contains("lod.ac")) {
			return new LodacAccessor(setting, listener);

		} else {
			return new VirtuosoAccessor(setting, listener);
		}

	}

	/**
	 * スレッドでSPARQLクエリ実行を非同期に実行できるようにするインターフェースを作成します。
	 *
	 * @param settings SPARQLエンドポイントの設定一覧
	 * @param listener 実行終了後に呼び出されるメソッドを持つ{@code SparqlQueryListener}
	 * @return 作成されたインターフェース
	 */
	public static ThreadedSparqlAccessor createSparqlAccessor(List<EndpointSettings> settings,
			SparqlQueryListener listener) {

		return new CrossSparqlAccessor(settings, listener);
	}
}
