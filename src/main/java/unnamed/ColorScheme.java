package unnamed;

/**
 * A named set of colours that ColorPickerDialog shows as one grid of swatches. The dialog shows
 * only the name; the callers' id is not read.
 */
public abstract class ColorScheme {

    private final String name;

    public ColorScheme(String id, String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract int[] getColors();
}
