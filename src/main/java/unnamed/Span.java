/*
 * Declares a range by its long start and end values.
 */
package unnamed;

public interface Span {
    long getStart();

    long getEnd();
}
