/*
 * Exposes a value alongside three SourceElement accessors.
 */
package unnamed;

public interface CredentialSource {
    SourceElement getFirst();

    Object getValue();

    SourceElement getSecond();

    SourceElement getThird();
}
