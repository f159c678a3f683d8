package unnamed;

/**
 * A named set of colours that ColorPickerDialog shows as one grid of swatches.
 */
public abstract class ColorScheme {

    private final String id;
    private final String name;

    public ColorScheme(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract int[] getColors();
}
