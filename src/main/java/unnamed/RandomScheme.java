/*
 * Fills its colour array once in the constructor with random opaque RGB values, so every getColors
 * call returns that same array and the swatches keep their colours for as long as the scheme
 * object exists.
 */
package unnamed;

import android.graphics.Color;

import java.util.Random;

/**
 * count random opaque colours, drawn once when the scheme is made.
 */
public class RandomScheme extends ColorScheme {

    private final int[] colors;

    public RandomScheme(String id, String name, int count) {
        super(id, name);
        Random random = new Random();
        colors = new int[count];
        for (int i = 0; i < count; i++) {
            // nextInt(256) gives 0 to 255 for each channel, and Color.rgb sets alpha to full.
            colors[i] = Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256));
        }
    }

    @Override
    public int[] getColors() {
        return colors;
    }
}
