package unnamed;

import android.graphics.Color;

/**
 * A run of colour stops. getColors spreads the wanted number of colours evenly along the stops; a
 * palette of one colour gives tints of it, from the colour itself towards white.
 */
public class Palette {

    public static final Palette RED = new Palette(0xFFF44336);
    public static final Palette ORANGE = new Palette(0xFFFF9800);
    public static final Palette YELLOW = new Palette(0xFFFFEB3B);
    public static final Palette GREEN = new Palette(0xFF4CAF50);
    public static final Palette CYAN = new Palette(0xFF00BCD4);
    public static final Palette BLUE = new Palette(0xFF2196F3);
    public static final Palette PURPLE = new Palette(0xFF9C27B0);
    public static final Palette PINK = new Palette(0xFFE91E63);
    public static final Palette BLACK = new Palette(0xFF000000);
    public static final Palette WHITE = new Palette(0xFFFFFFFF);

    public static final Palette RAINBOW = new Palette(0xFFF44336, 0xFFFF9800, 0xFFFFEB3B,
            0xFF4CAF50, 0xFF00BCD4, 0xFF2196F3, 0xFF9C27B0, 0xFFE91E63);
    public static final Palette PASTEL = new Palette(0xFFFFB3BA, 0xFFFFDFBA, 0xFFFFFFBA,
            0xFFBAFFC9, 0xFFBAE1FF, 0xFFD7BAFF, 0xFFFFBAE8);

    final int[] stops;

    public Palette(int... stops) {
        this.stops = stops;
    }

    public int[] getColors(int count) {
        int[] colors = new int[count];
        for (int i = 0; i < count; i++) {
            float position = count == 1 ? 0f : (float) i / (count - 1);
            if (stops.length == 1) {
                // Tints stop at 80% of the way to white, so the last one still shows the colour.
                colors[i] = blend(stops[0], Color.WHITE, position * 0.8f);
            } else {
                float scaled = position * (stops.length - 1);
                int stop = Math.min((int) scaled, stops.length - 2);
                colors[i] = blend(stops[stop], stops[stop + 1], scaled - stop);
            }
        }
        return colors;
    }

    private static int blend(int from, int to, float fraction) {
        return Color.rgb(
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * fraction),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * fraction),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction));
    }
}
