/*
 * Produces a value of the type parameter for a given Locale.
 */
package unnamed;

import java.util.Locale;

public interface LocaleFactory<TYPE> {
    public TYPE forLocale(Locale locale);
}
