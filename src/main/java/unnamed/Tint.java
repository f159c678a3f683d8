package unnamed;

import android.graphics.Color;

/**
 * The rainbow with its saturation and brightness scaled by the given factors (0-1); for example
 * (0.5f, 0.5f) gives a dirty rainbow.
 */
public class Tint extends Palette {

    public Tint(float saturation, float value) {
        super(tinted(saturation, value));
    }

    private static int[] tinted(float saturation, float value) {
        int[] colors = new int[RAINBOW.stops.length];
        float[] hsv = new float[3];
        for (int i = 0; i < colors.length; i++) {
            Color.colorToHSV(RAINBOW.stops[i], hsv);
            hsv[1] *= saturation;
            hsv[2] *= value;
            colors[i] = Color.HSVToColor(hsv);
        }
        return colors;
    }
}
