/*
 * Retrofit interface for the quotes server. Each method calls api.php with a fixed action key in
 * the query string and adds its own query parameters. The JSON it expects back is mapped by the
 * Gson converter to lists of response objects or categories, or to a status code. Paged calls take
 * a page number and a count.
 */
package unnamed;

import java.util.List;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface QuotesApi {

    /**
     * Every call but updateQuote sends Cache-Control max-age=0, which asks caches to revalidate,
     * plus fixed User-Agent and Authorization headers.
     */
    @Headers({"Cache-Control: max-age=0", "User-Agent: Quotes", "Authorization:YOUR_API_KEY"})
    @GET("api.php?getAllDetails")
    Call<List<QuotesResponse>> getAllDetails();

    @Headers({"Cache-Control: max-age=0", "User-Agent: Quotes", "Authorization:YOUR_API_KEY"})
    @GET("api.php?getItem")
    Call<List<QuotesResponse>> getQuotesByCategory(@Query("category") int cat_id);

    /**
     * The query pairs follow the fixed action key: category=3, page=2 and count=10 give
     * api.php?getby&category=3&page=2&count=10.
     */
    @Headers({"Cache-Control: max-age=0", "User-Agent: Quotes", "Authorization:YOUR_API_KEY"})
    @GET("api.php?getby")
    Call<List<QuotesResponse>> getQuotesByCategoryPage(@Query("category") int cat_id, @Query("page") int pageNumber, @Query("count") int count);

    @Headers({"Cache-Control: max-age=0", "User-Agent: Quotes", "Authorization:YOUR_API_KEY"})
    @GET("api.php?getImageQuotesby")
    Call<List<QuoteImagesResponse>> getImageQuotesByCategory(@Query("category") int category_id, @Query("page") int pageNumber, @Query("count") int count);

    /**
     * Sends a multipart form: the image part as given, and category_id and user_id written by the
     * Gson converter, so a value of 5 is sent as the body 5.
     */
    @Headers({"Cache-Control: max-age=0", "User-Agent: Quotes", "Authorization:YOUR_API_KEY"})
    @Multipart
    @POST("api.php?uploadQuotesImage")
    Call<StatusCode> uploadQuotesImage(@Part MultipartBody.Part image,@Part("category_id") Integer category,@Part("user_id") Integer user);

    @Headers({"Cache-Control: max-age=0", "User-Agent: Quotes", "Authorization:YOUR_API_KEY"})
    @GET("api.php?category")
    Call<List<Category>> getCategories(@Query("action") String action);


    @Headers({"Cache-Control: max-age=0", "User-Agent: Quotes", "Authorization:YOUR_API_KEY"})
    @GET("api.php?ViewedDetails")
    Call<List<QuotesResponse>> getViewedDetails();

    /**
     * Sends only the Authorization header, without the cache and agent headers.
     */
    @Headers("Authorization:YOUR_API_KEY")
    @GET("api.php?update")
    Call<List<QuotesResponse>> updateQuote(@Query("id") int id);

    @Headers({"Cache-Control: max-age=0", "User-Agent: Quotes", "Authorization:YOUR_API_KEY"})
    @GET("api.php?getAll")
    Call<List<QuotesResponse>> getAll(@Query("sleep") int sleep, @Query("page") int pageNumber, @Query("count") int count);

    @Headers({"Cache-Control: max-age=0", "User-Agent: Quotes", "Authorization:YOUR_API_KEY"})
    @GET("api.php?getAllByUser")
    Call<List<QuotesResponse>> getAllByUser(@Query("userid") int myID, @Query("page") int pageNumber, @Query("count") int count);

    @Headers({"Cache-Control: max-age=0", "User-Agent: Quotes", "Authorization:YOUR_API_KEY"})
    @GET("api.php?Viewed")
    Call<List<QuotesResponse>> getViewed(@Query("page") int pageNumber, @Query("count") int count);

    /**
     * Retrofit URL-encodes the keyword, so spaces and symbols in it are escaped in the query.
     */
    @Headers({"Cache-Control: max-age=0", "User-Agent: Quotes", "Authorization:YOUR_API_KEY"})
    @GET("api.php?search")
    Call<List<QuotesResponse>> searchQuotes(@Query("keyword") String keyword);

}
