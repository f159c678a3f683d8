/*
 * Serializable Gson model of one quote: its id, category id, name, image and color, body text,
 * date, view count, an extra text field and a view_type. Each value is filled from its JSON key.
 * Being Serializable lets a Quote be put into Intent extras or Bundles.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Quote  implements Serializable {

    @SerializedName("id")
    private Integer id;
    @SerializedName("cat_id")
    private Integer catId;
    @SerializedName("cat_name")
    private String catName;
    @SerializedName("cat_img")
    private String catImg;
    @SerializedName("cat_color")
    private String catColor;
    @SerializedName("body")
    private String body;
    @SerializedName("date")
    private String date;
    /**
     * The view count arrives as a string, not a number.
     */
    @SerializedName("views")
    private String views;

    public Integer getId() {
        return id;
    }

    public Integer getCatId() {
        return catId;
    }

    public String getCatName() {
        return catName;
    }

    public String getCatImg() {
        return catImg;
    }

    public String getCatColor() {
        return catColor;
    }

    public String getBody() {
        return body;
    }

    public String getDate() {
        return date;
    }

    public String getViews() {
        return views;
    }

    /**
     * Setters exist for every field except views and the text behind getReview.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public void setCatId(Integer catId) {
        this.catId = catId;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public void setCatImg(String catImg) {
        this.catImg = catImg;
    }

    public void setCatColor(String catColor) {
        this.catColor = catColor;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @SerializedName("review")
    @Expose
    private String review;

    public String getReview() {
        return review;
    }

    /**
     * An int, so a reply without view_type leaves it at 0.
     */
    @SerializedName("view_type")
    @Expose
    private int viewType;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

}
