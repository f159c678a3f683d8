/*
 * Holds the callback FontAdapter uses to report a tapped font's position.
 */
package unnamed;

public class FontCallbacks {


    public interface OnFontSelectListener{
        void onSelect(int position);
    }

}
