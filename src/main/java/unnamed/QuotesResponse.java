/*
 * Gson model of one element of the quotes reply. LatestQuotesFragment2 reads the status from
 * element 0 and the quotes from element 1.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuotesResponse {

    @SerializedName("Status")
    private String status;
    @SerializedName("Quotes")
    List<Quote> quotes;

    public String getStatus() {
        return status;
    }

    public List<Quote> getQuotes() {
        return quotes;
    }
}
