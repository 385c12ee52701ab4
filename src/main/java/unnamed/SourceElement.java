package unnamed;

/**
 * An element a CredentialSource hands out.
 */
public interface SourceElement {
}
