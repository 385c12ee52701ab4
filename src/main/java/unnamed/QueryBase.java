/*
 * Abstract subtype of AbstractQuery that adds no members.
 */
package unnamed;

public abstract class QueryBase extends AbstractQuery {}
