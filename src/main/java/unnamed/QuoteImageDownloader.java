/*
 * Downloads one image on a background thread into a "Quotes" folder on external storage and logs
 * percent progress. It then registers the file with the media scanner. Back on the main thread, it
 * either opens a share chooser or shows a done toast, depending on the action passed in. Callers
 * must pass six strings to execute, in order: URL, file name, extension, quote id, action and a
 * tag. doInBackground hands its result to onPostExecute through filePath. The static showProgress
 * flag is switched on and off across the task's lifecycle. Constructing the task also starts
 * loading an interstitial ad.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.cyrovex.quotes.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class QuoteImageDownloader extends AsyncTask<Object, String, String> {
    /**
     * Starts at a string that matches no percentage from 0 to 100, so the first update is always
     * logged.
     */
    private String lastProgress = "-100";
    private boolean isRunning = true;
    private boolean finished = false;
    private int attempts = 0;
    /**
     * Static, so every instance writes the same flag and readers see whichever task wrote last.
     */
    public static Boolean showProgress = false;
    private Context context;
    /**
     * The constructor value is replaced by args[4] once doInBackground starts.
     */
    private String action;
    private String filePath;
    private String savedFilePath;
    private String sourceTag;
    private InterstitialAd interstitialAd;
    /**
     * Ad loading starts here, on the thread that constructs the task.
     */
    public QuoteImageDownloader(Context context, String action) {
        this.context = context;
        loadInterstitialAd();
        finished = false;
        this.action = action;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.setShowProgress(true);
        Log.v("prepost", "ok");
    }

    public boolean directoryExists(String path) {
        File file = new File(path);
        // Returns false when the path exists but is a plain file.
        return file.exists() && file.isDirectory();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        this.setShowProgress(false);
        // AsyncTask calls onCancelled instead of onPostExecute after cancel, so a cancelled task
        // never shares or toasts.
        isRunning = false;
    }

    @Override
    protected String doInBackground(Object... args) {
        // A task cancelled before it runs makes no connection and returns null.
        if (!isCancelled()) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL((String) args[0]);
                String fileName = (String) args[1];
                String extension = (String) args[2];
                String quoteId = (String) args[3];
                this.action = (String) args[4];
                this.sourceTag = (String) args[5];
                Log.d("My extension >> ", "" + extension);
                URLConnection connection = url.openConnection();
                // Asking for uncompressed bytes keeps getContentLength in line with the bytes
                // actually read.
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.connect();
                // getting file length
                int lengthOfFile = connection.getContentLength();
                // input stream to read file - with 8k buffer
                input = new BufferedInputStream(url.openStream(), 8192);
                String folderPath = Environment.getExternalStorageDirectory().toString() + "/Quotes/";
                if (!directoryExists(folderPath)) {
                    File dir = new File(folderPath);
                    // Both calls only log their outcome. If the folder cannot be made, opening the
                    // output stream throws, and the catch below handles it.
                    if (dir.mkdirs())
                        Log.v("dir", "is created 1");
                    else
                        Log.v("dir", "not created 1");
                    if (dir.mkdir())
                        Log.v("dir", "is created 2");
                    else
                        Log.v("dir", "not created 2");
                } else
                    Log.v("dir", "is exist");

                // Output stream to write file in SD card
                File outputFile = new File(folderPath + fileName.replace("/", "_") + "_" + quoteId + "." + extension.toLowerCase());
                Log.w("My", "extencion:-" + outputFile);
                if (outputFile.exists()) {
                    // An existing file is removed so the download rewrites it.
                    outputFile.delete();
                }
                // If the delete failed, writing is skipped and the old file is scanned and shared
                // instead.
                if (!outputFile.exists()) {
                    output = new FileOutputStream(folderPath + fileName.replace("/", "_") + "_" + quoteId + "." + extension.toLowerCase());
                    byte[] data = new byte[1024];
                    long total = 0;
                    while ((count = input.read(data)) != -1) {
                        if (isCancelled()) {
                            // A cancel mid-copy deletes the partial file and leaves the loop.
                            outputFile.delete();
                            this.setShowProgress(false);
                            break;
                        }
                        total += count;
                        // publishing the progress....
                        publishProgress("" + (int) ((total * 100) / lengthOfFile));
                        // writing data to file
                        output.write(data, 0, count);
                        if (!isRunning) {
                            Log.v("v", "not rurning");
                        }
                    }
                    // flushing output
                    output.flush();
                    // closing streams
                    output.close();
                    input.close();
                }
                // Registers the new file so gallery apps can list it; the completion callback does
                // nothing.
                MediaScannerConnection.scanFile(this.context, new String[]{folderPath + fileName.replace("/", "_") + "_" + quoteId + "." + extension.toLowerCase()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {

                            }
                        });

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    File f = new File(folderPath + fileName.replace("/", "_") + "_" + quoteId + "." + extension.toLowerCase());
                    Uri contentUri = Uri.fromFile(f);
                    mediaScanIntent.setData(contentUri);
                    this.context.sendBroadcast(mediaScanIntent);
                } else {
                    // Before KitKat, a media-mounted broadcast rescans the whole external storage
                    // root.
                    this.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                }
                // Both paths are assigned only when every step above finished without an
                // exception.
                filePath = folderPath + fileName.replace("/", "_") + "_" + quoteId + "." + extension.toLowerCase();
                savedFilePath = folderPath + fileName.replace("/", "_") + "_" + quoteId + "." + extension.toLowerCase();
            } catch (Exception e) {
                // Any failure is only logged. filePath then stays null, and onPostExecute shows
                // the failure toast.
                Log.v("My  ex", "" + e.getMessage());
            } finally {
                // A failed read or write skips the closes above; closing again does no harm.
                try { if (output != null) output.close(); } catch (Exception x) { }
                try { if (input != null) input.close(); } catch (Exception x) { }
            }
        } else {
            this.setShowProgress(false);
        }
        return null;
    }

    protected void onProgressUpdate(String... progress) {
        try {

            // Repeated percentages are ignored, so only changes are logged.
            if (!progress[0].equals(lastProgress)) {
                lastProgress = progress[0];
                Log.v("download", progress[0] + "%");
                if (!isCancelled())
                    this.setShowProgress(true);
                else
                    this.setShowProgress(false);
            }
        } catch (Exception x) {

        }
    }


    @Override
    protected void onPostExecute(String unused) {
        this.setShowProgress(false);
        // filePath and savedFilePath are assigned together at the end of doInBackground, so a null
        // filePath means the download did not get that far.
        if (filePath == null) {
            if (savedFilePath != null) {
                switch (this.action) {
                    case "SHARE":
                        shareFile(savedFilePath);
                        break;
                    case "DOWNLOAD":
                        showDoneToast();
                        break;
                }
            } else {
                try {

                    ToastUtils.show(this.context, "Downloading Failed", Toast.LENGTH_LONG, ToastUtils.ERROR);
                } catch (Exception x) {

                }

            }
        } else {
            // Only "SHARE" and "DOWNLOAD" trigger follow-up work; any other action just ends the
            // task.
            switch (action) {
                case "SHARE":
                    shareFile(filePath);
                    break;
                case "DOWNLOAD":
                    showDoneToast();
                    break;
            }
        }

    }

    private void showDoneToast() {
        ToastUtils.show(context, "Download Done.", Toast.LENGTH_LONG, ToastUtils.SUCCESS);
    }

    public void shareFile(String fileName) {
        // The authority is the package name, so a FileProvider with that authority must cover the
        // Quotes folder; otherwise getUriForFile throws IllegalArgumentException.
        Uri uriToImage = FileProvider.getUriForFile(this.context, this.context.getPackageName(), new File(fileName));
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // Shares a promotional line with a store link built from the package name, alongside the
        // image.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Get More Quotes according to your mood & needs.\nhttp://play.google.com/store/apps/details?id=" + this.context.getPackageName());
        shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
        Log.d("My Type", "" + getMimeType(new File(fileName), this.context));
        shareIntent.setType(getMimeType(new File(fileName), this.context));
        // Lets the receiving app read the content URI without storage permission.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Log.d("My Type1", "" + getMimeType(new File(fileName), this.context));
        try {
            this.context.startActivity(Intent.createChooser(shareIntent, " " + this.context.getResources().getString(R.string.app_name)));
        } catch (android.content.ActivityNotFoundException ex) {
            // Shown when no installed app can handle the share.
            Toast.makeText(this.context, "Opps. Something Went Wrongs", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Looks up the type from the file's extension first. Example: a path ending in love_1_7.jpg
     * yields "jpg" and then "image/jpeg".
     */
    public static String getMimeType(File file, Context context) {
        String mimeType = null;
        Uri uri = Uri.fromFile(file);
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        Log.d("My extension :: ", extension);
        if (extension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        if (mimeType == null) {
            // Falls back to the URI-based lookup when the extension is unknown to MimeTypeMap.
            mimeType = getMimeTypeFromUri(uri, context);
            Log.d("My extension1 :: ", "" + mimeType);
        }
        return mimeType;
    }

    public static String getMimeTypeFromUri(Uri uri, Context context) {
        String mimeType;
        // content URIs ask the ContentResolver; any other scheme, such as the file URIs built
        // here, repeats the extension lookup in lower case.
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = context.getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimeType;
    }

    public void setShowProgress(Boolean setShow) {
        // Writes the static field, so the change is shared by all instances.
        this.showProgress = setShow;
    }

    public void loadInterstitialAd() {
        // InterstitialAd
        interstitialAd = new InterstitialAd(context);
        // Each call creates a new ad object and starts a fresh load.
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
}
