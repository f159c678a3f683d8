package unnamed;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * The font list's item animator: the default add, remove, move and change animations.
 */
public class FontItemAnimator extends DefaultItemAnimator {
}
