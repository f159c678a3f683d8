/*
 * Gson wrapper for a reply holding a Status string and a Quotes_Images list. The list stays null
 * when that key is absent.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuoteImagesResponse {

    @SerializedName("Status")
    @Expose
    private String status;
    @SerializedName("Quotes_Images")
    @Expose
    private List<QuoteImage> quoteImages = null;

    public String getStatus() {
        return status;
    }

    public List<QuoteImage> getQuoteImages() {
        return quoteImages;
    }

}
