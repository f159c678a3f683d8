package unnamed;

/**
 * Base of TypedRequestBuilder: SELF is the concrete builder type, T the type it produces.
 */
public abstract class BaseRequestBuilder<SELF, T> {
}
