/*
 * An immutable value for one search condition. getQuery reads its fields directly, and a null or
 * empty predicate there means the caller's property list is searched instead.
 */
package jp.ac.calneria.sanken.sparql;

/**
 * One condition of {@link SparqlAccessor#getQuery}: the object of predicate matches word.
 */
public class FindCondition {
	final public String predicate;
	final public String word;
	/**
	 * "part" for a part match, "full" (or any other value) for a full match.
	 */
	final public String type;
	/**
	 * "or" joins this condition to the ones before it by UNION, anything else by and.
	 */
	final public String and_or;

	public FindCondition(String predicate, String word, String type, String and_or) {
		this.predicate = predicate;
		this.word = word;
		this.type = type;
		this.and_or = and_or;
	}
}
