/*
 * Gson model of one quote-image entry: an id, an image reference and a category name, all strings,
 * plus a view_type. Only viewType has a setter, and an absent view_type leaves it at 0.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QuoteImage {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("quote_image")
    @Expose
    private String quoteImage;
    @SerializedName("cat_name")
    @Expose
    private String catName;

    @SerializedName("view_type")
    @Expose
    private int viewType;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getId() {
        return id;
    }

    public String getQuoteImage() {
        return quoteImage;
    }

    public String getCatName() {
        return catName;
    }

}
