/*
 * Lets a pager adapter supply one Drawable per page index.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public interface DrawableTitlePagerAdapter {
	Drawable getDrawable(int index);
}
