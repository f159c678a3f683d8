package unnamed;

/**
 * A palette running through the first colour of each given palette, in order.
 */
public class Gradient extends Palette {

    public Gradient(Palette... palettes) {
        super(firstColors(palettes));
    }

    private static int[] firstColors(Palette[] palettes) {
        int[] colors = new int[palettes.length];
        for (int i = 0; i < palettes.length; i++) colors[i] = palettes[i].stops[0];
        return colors;
    }
}
