package unnamed;

/**
 * Base of the query types; it declares no members.
 */
public abstract class AbstractQuery {
}
