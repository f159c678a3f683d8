/*
 * Serializable Gson model of a category, filled from the JSON keys id, name, image, color and
 * count. Only id has a setter, so the other values are read-only after parsing. count arrives as a
 * string, not a number.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Category implements Serializable {

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getColor() {
        return color;
    }

    public String getCount() {
        return count;
    }
    @SerializedName("id")
    private Integer id;
    @SerializedName("name")
    private String name;
    @SerializedName("image")
    private String image;
    @SerializedName("color")
    private String color;
    @SerializedName("count")
    private String count;




    public void setId(Integer id) {
        this.id = id;
    }

}
