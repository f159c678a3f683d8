/*
 * Lets a user type a quote and post it, together with their stored user id, to the upload
 * endpoint, then shows a toast with the outcome; it also shows banner and interstitial ads. The
 * user id comes from quotes_app_pref, which LoginActivity writes, and defaults to "0". The upload
 * button starts UploadTask, which encodes the fields with LoginActivity.buildQueryString and
 * reports back through onUploadResult on the main thread. The back button shows the interstitial
 * if one has loaded before closing.
 */
package com.cyrovex.quotes.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyrovex.quotes.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.ToastUtils;

public class UploadActivity extends AppCompatActivity {

    public static String uploadUrl = AppConfig.baseUrl+"upload_quotes.php";
    EditText quoteInput;
    ImageView uploadButton;
    InterstitialAd interstitialAd;

    private SharedPreferences prefs;
    private String userId;
    private String quoteText;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);

        // Pan mode shifts the window so the input stays visible above the keyboard, instead of
        // resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        prefs = getSharedPreferences("quotes_app_pref", MODE_PRIVATE);
        // "0" is the id used when no login has stored one.
        userId = prefs.getString("id","0");

        // Loaded at startup so an ad has time to be ready by the time back is pressed.
        loadInterstitial();


        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        quoteInput = (EditText) findViewById(R.id.uploadetQuotes);
        uploadButton = (ImageView) findViewById(R.id.upload);




        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the interstitial is ready, closing waits until the ad is dismissed;
                // otherwise the screen finishes at once.
                if (interstitialAd.isLoaded()) {

                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();

                            loadInterstitial();
                            finish();
                        }
                    });
                    interstitialAd.show();
                }else{
                    finish();
                }
            }
        });

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text is copied into the field before the task starts because the task reads
                // quoteText on its background thread.
                quoteText = quoteInput.getText().toString();

                // Only an exactly empty string is rejected. Example: "   " passes this check and
                // is uploaded.
                if(quoteText.equals("")){
                    ToastUtils.show(getApplicationContext(), "You did not enter a Quote.", Toast.LENGTH_LONG, ToastUtils.ERROR);
                }else{
                    UploadTask uploadTask = new UploadTask();
                    uploadTask.execute(new String[]{""});
                }
            }
        });
    }

    /**
     * Replaces the field with a new InterstitialAd and starts loading it. It is called at startup
     * and again from onAdClosed.
     */
    public void loadInterstitial() {
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(getString(R.string.Admob_interstitial));
        AdRequest adRequest2 = new AdRequest.Builder()
                .build();
        this.interstitialAd.loadAd(adRequest2);
    }

    public class UploadTask extends AsyncTask {
        HttpURLConnection connection;
        BufferedReader reader;
        InputStream responseStream;
        String result = "";

        @Override
        protected Object doInBackground(Object[] params) {
            return sendUploadRequest((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            String result = (String) o;
            onUploadResult(result);
        }

        protected String sendUploadRequest(String... arg0) {
            try {
                URL url = new URL(uploadUrl);
                Log.i("URLL", String.valueOf(url));
                connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(15000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestProperty("Authorization", "YOUR_AUTHORIZATION_KEY");

                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));

                // Two form fields, userid and quote_body, encoded by
                // LoginActivity.buildQueryString into the request body.
                HashMap<String, String> headers = new HashMap<>(5);
                headers.put("userid", userId);
                headers.put("quote_body", quoteText);


                String getQuery = LoginActivity.buildQueryString(headers);

                Log.d("POST RETURN DATA",""+ getQuery);
                writer.write(getQuery);
                writer.flush();
                writer.close();
                os.close();

                connection.connect();
                responseStream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(responseStream));
                String responseLine = null;
                StringBuilder responseString = new StringBuilder();
                while ((responseLine = reader.readLine()) != null) {
                    responseString.append(responseLine + "\n");
                }
                Log.i("STRRR", responseString.toString());

                JSONObject json = new JSONObject(responseString.toString());
                Boolean isSuccessFlag = json.getBoolean("IsSuccess");

                // A true IsSuccess maps to "True" and a false one to "False". Any caught exception
                // leaves result at "", which onUploadResult treats as a failure.
                if (isSuccessFlag) {
                    result = "True";
                }
                else{
                    result = "False";
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) connection.disconnect();
            }

            return result;
        }

        /**
         * Reached through onPostExecute on the main thread. Only the exact string "True" counts as
         * success, and only then is the input cleared.
         */
        protected void onUploadResult(String result) {
            super.onPostExecute(result);

            if(result.equals("True")){
                ToastUtils.show(getApplicationContext(), "Quote Uploaded Successfully. It will be soon on wall", Toast.LENGTH_LONG, ToastUtils.SUCCESS);
                quoteInput.setText("");
            }
            else{
                ToastUtils.show(getApplicationContext(), "Oops..!! Something Went Wrong.. \nWe can't process right now. \nPlease try again.", Toast.LENGTH_LONG, ToastUtils.ERROR);
            }
        }
    }

}
