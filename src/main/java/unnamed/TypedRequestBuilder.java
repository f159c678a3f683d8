/*
 * A final class with no body that passes itself as BaseRequestBuilder's first type argument.
 */
package unnamed;

public final class TypedRequestBuilder<TranscodeType> extends
        BaseRequestBuilder<TypedRequestBuilder<TranscodeType>, TranscodeType> {
}
