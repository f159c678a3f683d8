/*
 * Pairs a bitmap with a title for one list item. The constructor goes through the setters, neither
 * value is checked, and both stay mutable afterwards.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * Contains image data for a list item
 */
public class ImageItem {

    private Bitmap bitmap;
    private String title;

    public ImageItem(Bitmap bitmap, String title) {
        setBitmap(bitmap);
        setTitle(title);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
