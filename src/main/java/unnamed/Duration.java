/*
 * Declares queries on a duration: sign, length, part values and range.
 */
package unnamed;

public interface Duration {
    boolean isZero();
    boolean isNegative();
    long getDuration();

    long getDurationAt(int partNumber);

    Span getRange();
}
