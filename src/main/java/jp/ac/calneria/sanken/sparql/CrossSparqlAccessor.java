/*
 * Spreads SPARQL lookups over several endpoints, with one SparqlAccessor per EndpointSettings,
 * taken in list order. findSubject pages across the endpoints as if they were one result list, and
 * it stores a CrossOffset at each page end so that the next page resumes at the right endpoint.
 * The listener variants run the same calls on a QueryThread, and failures reach the listener
 * through its uncaught exception handler.
 */
package jp.ac.calneria.sanken.sparql;

import com.hp.hpl.jena.rdf.model.RDFNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CrossSparqlAccessor implements ThreadedSparqlAccessor {

	private List<EndpointSettings> settings;
	private Map<EndpointSettings, SparqlAccessor> accessorHash = new LinkedHashMap<EndpointSettings, SparqlAccessor>();
	/**
	 * Maps the global offset where a page ends to the endpoint index and local offset where the
	 * next page starts; entries are only ever added.
	 */
	private Map<Integer, CrossOffset> crossOffsetMap;

	public CrossSparqlAccessor(List<EndpointSettings> settings,
			SparqlQueryListener listener) {
		for (EndpointSettings setting : settings) {
			accessorHash.put(setting, SparqlAccessorFactory
					.createSparqlAccessor(setting, listener));
		}
		this.settings = settings;
		init();
	}

	public CrossSparqlAccessor(List<EndpointSettings> settings) {
		for (EndpointSettings setting : settings) {
			accessorHash.put(setting, SparqlAccessorFactory
					.createSparqlAccessor(setting));
		}
		this.settings = settings;
		init();
	}

	private void init() {
		crossOffsetMap = new LinkedHashMap<Integer, CrossOffset>();

	}

	@Override
	public List<Map<String, RDFNode>> executeQuery(String queryString)
			throws Exception {
		throw new UnsupportedOperationException("Can't Execute Query");
	}

	@Override
	public SparqlResultSet findSubject(String word, boolean fullMatch,
			Integer limit, Integer offset, int type, String[] propList)
			throws Exception {
		SparqlResultSet ret = new SparqlResultSet(
				new ArrayList<Map<String, RDFNode>>());

		Integer limit_ = limit;
		Integer offset_ = offset;
		CrossOffset cOffset = null;

		if (offset != null) {
			// A page that follows a stored one resumes where it stopped; any other starts at the
			// first endpoint.
			cOffset = crossOffsetMap.get(offset);
			if (cOffset == null) {
				cOffset = new CrossOffset(0, offset);
			}
			offset_ = cOffset.offset;
		}

		// Without an offset, every endpoint is queried without an offset and all of their rows are
		// merged; with an offset, the loop starts at the stored endpoint.
		for (int i = (cOffset == null ? 0 : cOffset.endpointIndex); i < settings.size(); i++) {
			EndpointSettings setting = settings.get(i);
			SparqlAccessor sa = accessorHash.get(setting);
			SparqlResultSet set = sa.findSubject(word, fullMatch, limit_,
					(cOffset == null ? null : offset_), type, propList);

			// The page size below is measured on ret's default result after each endpoint's rows
			// are added.
			ret.addResult(setting.getEndpoint(), set.getDefaultResult());

			if (cOffset != null) {
				if (ret.getDefaultResult().size() >= limit) {
					// With limit 10 and offset 0, endpoint 0 gives 4 rows and endpoint 1 is asked
					// for 6 at offset 0, so CrossOffset(1, 6) is stored under key 10 and a call
					// with offset 10 resumes endpoint 1 at offset 6.
					cOffset = new CrossOffset(i, limit_ + offset_);
					crossOffsetMap.put(limit + offset, cOffset);
					// More rows remain when this endpoint has more, or when endpoints follow it.
					ret.setHasNext(set.isHasNext() || i < settings.size() - 1);
					return ret;
				} else {
					// Ask the next endpoint only for what the page still lacks: limit 10 with 4
					// rows so far leaves 6.
					limit_ = limit - ret.getDefaultResult().size();
					// Later endpoints are read from their start, because the offset only applies
					// inside the endpoint where the page began.
					offset_ = 0;
					// A page left short by the last endpoint has hasNext only if it reports more.
					if (i == settings.size() - 1 && set.isHasNext()) {
						ret.setHasNext(true);
					}
				}
			}

		}
		return ret;
	}

	@Override
	public List<Map<String, RDFNode>> findTripleFromSubject(String subject)
			throws Exception {
		List<Map<String, RDFNode>> ret = new ArrayList<Map<String, RDFNode>>();

		// An endpoint is asked only when one of its namespaces prefixes the subject; rows are
		// joined in settings order, and when no endpoint matches the result is an empty list.
		for (EndpointSettings setting : settings) {
			boolean hit = false;
			for (String ns : setting.getNamespaceList()) {
				if (subject.startsWith(ns)) {
					hit = true;
				}
			}
			if (hit) {
				SparqlAccessor sa = accessorHash.get(setting);
				List<Map<String, RDFNode>> set = sa.findTripleFromSubject(subject);
				ret.addAll(set);
			}
		}

		return ret;
	}

	private boolean isThereTargetEndpoint(String subject) {
		for (EndpointSettings setting : settings) {
			for (String ns : setting.getNamespaceList()) {
				if (subject.startsWith(ns)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean executeQuery(String queryString,
			SparqlResultListener resultListener) {
		throw new UnsupportedOperationException("Can't Execute Query");
	}

	@Override
	public boolean findSubject(final String word, final boolean fullMatch,
			final Integer limit, final Integer offset, final int type,
			final String[] propList, final SparqlResultListener resultListener) {
		// The options travel as an Object array in a fixed order and run unpacks them by index, so
		// both sides must keep that order.
		QueryThread thread = new QueryThread(word, new Object[] {
				fullMatch, limit, offset, type,
				propList }, resultListener) {
			@Override
			public void run() {
				try {
					Boolean fullMatch = (Boolean) ((Object[]) getOption())[0];
					Integer limit = (Integer) ((Object[]) getOption())[1];
					Integer offset = (Integer) ((Object[]) getOption())[2];
					Integer type = (Integer) ((Object[]) getOption())[3];
					String[] propList = (String[]) ((Object[]) getOption())[4];
					getSparqlResultListener().resultReceived(
							CrossSparqlAccessor.this.findSubject(getQueryString(), fullMatch
									.booleanValue(), limit, offset, type
									.intValue(), propList));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		// The handler is set before start so that the RuntimeException thrown in run reaches the
		// listener; true is returned before any result exists.
		thread.setUncaughtExceptionHandler(resultListener);
		thread.start();
		return true;
	}

	@Override
	public boolean findTripleFromSubject(final String subject,
			final SparqlResultListener listener) {
		// Returns false without starting a thread when no endpoint namespace prefixes the subject.
		if (!isThereTargetEndpoint(subject)) {
			return false;
		}
		QueryThread thread = new QueryThread(subject, listener) {
			@Override
			public void run() {
				try {
					getSparqlResultListener().resultReceived(
							new SparqlResultSet(
									CrossSparqlAccessor.this.findTripleFromSubject(getQueryString())));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		thread.setUncaughtExceptionHandler(listener);
		thread.start();
		return true;
	}

	@Override
	public List<Map<String, RDFNode>> findPropertyList() throws Exception {
		List<Map<String, RDFNode>> ret = new ArrayList<Map<String, RDFNode>>();
		// Every endpoint's rows are flattened into this one map, so a repeated key keeps the last
		// value and the result is always a one-element list.
		Map<String, RDFNode> result = new LinkedHashMap<String, RDFNode>();
		ret.add(result);
		for (EndpointSettings setting : settings) {
			SparqlAccessor sa = accessorHash.get(setting);
			List<Map<String, RDFNode>> set = sa.findPropertyList();
			for (Map<String, RDFNode> r : set) {
				for (String key : r.keySet()) {
					result.put(key, r.get(key));
				}
			}
		}
		return ret;
	}

	@Override
	public boolean findPropertyList(final SparqlResultListener listener) {
		QueryThread thread = new QueryThread(null, listener) {
			@Override
			public void run() {
				try {
					getSparqlResultListener().resultReceived(
							new SparqlResultSet(CrossSparqlAccessor.this.findPropertyList()));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		thread.setUncaughtExceptionHandler(listener);
		thread.start();
		return true;
	}

	/**
	 * Page boundary: the endpoint index to resume at and the offset inside that endpoint.
	 */
	private class CrossOffset {
		public int endpointIndex;
		public int offset;

		public CrossOffset(int endpointIndex, int offset) {
			this.endpointIndex = endpointIndex;
			this.offset = offset;
		}
	}
}
