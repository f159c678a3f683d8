/*
 * Builds one Retrofit client on the first request and returns that same instance on every later
 * call, so each caller gets the base URL from AppConfig, Gson JSON conversion and an OkHttp client
 * that logs each request line.
 */
package unnamed;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClientHolder {
    private static Retrofit apiClient = null;

    public static Retrofit getApiClient() {
        // Null only before the first call; later calls skip straight to the return.
        if (apiClient == null) {

            HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
            // BASIC keeps request headers such as Authorization out of the log
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.addInterceptor(logInterceptor);
            apiClient = new Retrofit.Builder()
                   .baseUrl(AppConfig.baseUrl)
                   .addConverterFactory(GsonConverterFactory.create())
                   .client(clientBuilder.build())
                   .build();
        }
        return apiClient;
    }

}
