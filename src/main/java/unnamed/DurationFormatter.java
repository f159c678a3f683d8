/*
 * Turns a Duration into a String, with a default or given pattern.
 */
package unnamed;

public interface DurationFormatter {
    public String format(Duration duration);
    public String format(Duration duration, String pattern);
}
