package unnamed;

/**
 * Base of the hashers fed through HashSink.
 */
public abstract class BaseHasher implements HashSink {
}
