package unnamed;

/**
 * count colours taken from a palette. With shades, count / shades colours are taken and each is
 * followed by its tints, shades colours in all.
 */
public class PresetScheme extends ColorScheme {

    private final int[] colors;

    public PresetScheme(String id, String name, Palette palette, int count) {
        this(id, name, palette, count, 1);
    }

    public PresetScheme(String id, String name, Palette palette, int count, int shades) {
        super(id, name);
        int[] bases = palette.getColors(count / shades);
        colors = new int[bases.length * shades];
        for (int i = 0; i < bases.length; i++) {
            System.arraycopy(new Palette(bases[i]).getColors(shades), 0, colors, i * shades, shades);
        }
    }

    @Override
    public int[] getColors() {
        return colors;
    }
}
