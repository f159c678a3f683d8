package unnamed;

import android.graphics.Color;

/**
 * The fully saturated, full brightness colour at a hue angle (0-360 degrees).
 */
public class Hue extends Palette {

    public Hue(float degrees) {
        super(Color.HSVToColor(new float[]{degrees, 1f, 1f}));
    }
}
