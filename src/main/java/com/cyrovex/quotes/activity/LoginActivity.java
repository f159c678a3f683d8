/*
 * Signs the user in with Google Sign-In, then posts the account details to the app server's login
 * endpoint. When the server reports success, it stores the returned user id and profile data in
 * shared preferences and opens ActivityMain. Control flows from the login button to the sign-in
 * intent, then through onActivityResult into handleSignInResult, which copies the account fields
 * into instance fields. LoginTask then posts those fields off the main thread, encoded with
 * buildQueryString, which UploadActivity also uses. A skip button goes to ActivityMain without
 * signing in.
 */
package com.cyrovex.quotes.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyrovex.quotes.ActivityMain;
import com.cyrovex.quotes.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;

public class LoginActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Built from AppConfig.baseUrl once, when the class is loaded.
     */
    public static String loginUrl = AppConfig.baseUrl+"login.php";
    /**
     * Default version string; onCreate replaces it with the installed package's versionName, and
     * it is sent with the login request.
     */
    public static String appVersion = "1.0";
    /**
     * Request code that onActivityResult matches to recognise the sign-in result.
     */
    private int signInRequestCode = 7;
    private GoogleApiClient apiClient;
    private ImageView loginButton;
    private String userName;
    private String userEmail;
    private String googleUid;
    private String idToken;
    private String userId;
    private String photoUrl;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // If the package lookup throws, pInfo stays null and appVersion keeps its previous value.
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(pInfo != null) {
            appVersion = pInfo.versionName;
        }

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        // Requests an ID token for the server client id, plus the email address; both are
        // forwarded to the login endpoint.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build();

        // Build GoogleAPIClient with the Google Sign-In API and the above options.
        apiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();



        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loginButton = (ImageView)findViewById(R.id.btlogin);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing the default account makes the account chooser appear on every press
                // instead of silently reusing the last account.
                apiClient.clearDefaultAccountAndReconnect();
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
                startActivityForResult(signInIntent, signInRequestCode);
            }
        });


        findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ActivityMain.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses an ActivityMain already in the task and clears
                // any activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes go only to the superclass.
        if (requestCode == signInRequestCode) {
            Toast.makeText(this, "Signing in...", Toast.LENGTH_SHORT).show();
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // A failed sign-in sends nothing to the server; it only shows a toast.
        if (result.isSuccess()) {
            // Signed in successfully.
            GoogleSignInAccount acct = result.getSignInAccount();
            Log.e("", "display name: " + acct.getDisplayName());

            userName = acct.getDisplayName();
            // Accounts without a profile picture have no photo URL
            photoUrl = acct.getPhotoUrl() != null ? acct.getPhotoUrl().toString() : null;

            userEmail = acct.getEmail();
            googleUid = acct.getId();
            idToken = acct.getIdToken();
            Log.e("****************", "Name: " + userName + ", email: " + userEmail+", googleUid: "+googleUid);

            // The fields are filled before the task starts because the task reads them on its
            // background thread.
            LoginTask loginTask = new LoginTask();
            loginTask.execute(new String[]{""});

        } else {
            Toast.makeText(this, "Signing in.error..", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Raw AsyncTask: doInBackground casts its params to String[], and onPostExecute casts the
     * returned object back to String.
     */
    public class LoginTask extends AsyncTask {
        HttpURLConnection connection;
        BufferedReader reader;
        InputStream responseStream;
        String result = "";

        @Override
        protected Object doInBackground(Object[] params) {
            return sendLoginRequest((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            String result = (String) o;
            onLoginResult(result);
        }

        protected String sendLoginRequest(String... arg0) {
            try {
                // Opens a POST connection with 15-second connect and read timeouts and a fixed
                // Authorization header.
                URL url = new URL(loginUrl);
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

                // These entries become URL-encoded form fields written to the request body.
                HashMap<String, String> headers = new HashMap<>(5);
                //emailid, name, appversion, googleUid, token
                headers.put("emailid", userEmail);
                headers.put("name", userName);
                headers.put("appversion", appVersion);
                headers.put("googleUid", googleUid);
                headers.put("token", idToken);

                String getQuery = buildQueryString(headers);

                writer.write(getQuery);
                writer.flush();
                writer.close();
                os.close();

                connection.connect();
                responseStream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(responseStream));
                String responseLine = null;
                StringBuilder responseString = new StringBuilder();
                // Reads the whole response line by line, adding a newline after each line, then
                // parses the text as one JSON object.
                while ((responseLine = reader.readLine()) != null) {
                    responseString.append(responseLine + "\n");
                }
                Log.i("STRRR", responseString.toString());
                JSONObject json = new JSONObject(responseString.toString());
                // IsSuccess is required; if the key is missing, getBoolean throws JSONException,
                // which is caught below and ends the task without navigating.
                Boolean isSuccessFlag = json.getBoolean("IsSuccess");

                if (isSuccessFlag) {
                    userId = json.getString("userid");
                    Log.i("UIDDDD",userId);

                    // UploadActivity later reads the id from this same preferences file. commit
                    // writes synchronously, which is acceptable here because this runs on the
                    // background thread.
                    SharedPreferences.Editor editor = getSharedPreferences("quotes_app_pref", MODE_PRIVATE).edit();
                    editor.putString("id", userId);
                    editor.putString("IS_LOGGED", "TRUE");
                    editor.putString("NAME_USER", userName);
                    editor.putString("IMAGE_USER", photoUrl);
                    editor.commit();

                    // On success the user lands in ActivityMain and this sign-in screen closes.
                    Intent intent = new Intent(LoginActivity.this, ActivityMain.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                else{
                    // Toasts must be shown from the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LoginActivity.this, "Some error occured.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs after success and after any of the caught exceptions alike.
                if (connection != null) connection.disconnect();
            }

            // The value returned is the result field, which this task leaves at "". Success or
            // failure is acted on above, not through this value.
            return result;
        }

        /**
         * Only forwards to AsyncTask's default onPostExecute.
         */
        protected void onLoginResult(String result) {
            super.onPostExecute(result);
        }
    }


    /**
     * Builds an application/x-www-form-urlencoded string of key=value pairs joined with "&", in
     * the HashMap's iteration order, with each part UTF-8 percent-encoded. Example: {name:"A B",
     * token:"x&y"} yields name=A+B&token=x%26y, though the pairs may come out in either order.
     */
    public static String buildQueryString(HashMap<String, String> queryParams)
            throws UnsupportedEncodingException {
        StringBuilder querystring = new StringBuilder();
        // The first flag suppresses the separator before the first pair, so a single entry has no
        // leading "&" and an empty map yields "".
        boolean first = true;

        for (Map.Entry<String, String> queryParam : queryParams.entrySet()) {
            if (first) {
                first = false;
            } else {
                querystring.append("&");
            }
            querystring.append(URLEncoder.encode(queryParam.getKey(), "UTF-8"));
            querystring.append("=");
            // A value the account lacks (no display name, no ID token) is sent empty.
            querystring.append(URLEncoder.encode(queryParam.getValue() == null ? "" : queryParam.getValue(), "UTF-8"));
        }
        return querystring.toString();
    }

}
