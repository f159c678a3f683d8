/*
 * A quote-image editor screen that takes quote text from the launching intent, lets the user
 * restyle it and saves the styled layout as a PNG on external storage. The click listeners switch
 * between a horizontal font list and a text-size seek bar, and the colorTarget field links the two
 * color buttons to onColorSelected so one shared dialog can color either the text or the
 * background. Saving writes the file, starts an upload when a network is connected, opens the
 * gallery and an image viewer, and finishes this activity. onCreate asks for storage permissions
 * through Dexter and loads a banner ad and an interstitial ad; the interstitial is shown after
 * each save attempt.
 */
package com.cyrovex.quotes.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrovex.quotes.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.ApiClientHolder;
import unnamed.ColorPickerDialog;
import unnamed.ColorScheme;
import unnamed.FontAdapter;
import unnamed.FontCallbacks;
import unnamed.FontItemAnimator;
import unnamed.Gradient;
import unnamed.Hue;
import unnamed.NetworkUtils;
import unnamed.Palette;
import unnamed.PresetScheme;
import unnamed.ProgressRequestBody;
import unnamed.QuotesApi;
import unnamed.RandomScheme;
import unnamed.StatusCode;
import unnamed.Tint;
import unnamed.ToastUtils;

/**
 * Implements the upload progress listener so this activity can be handed to ProgressRequestBody in
 * uploadImage, and the color-select listener so picks from the dialog arrive in onColorSelected.
 */
public class ActivityQuotesMaker extends AppCompatActivity implements ProgressRequestBody.ProgressListener,
                                                                  ColorPickerDialog.OnColorSelectListener {

    /**
     * Set only in onActivityResult after a background image is picked, and there it is only
     * logged.
     */
    private File imageFolder = null;

    private TextView quoteTextView;
    /**
     * Read from the "Quotes" extra in onCreate; it must be non-null because onCreate calls isEmpty
     * on it.
     */
    private String quoteText;
    private RecyclerView fontRecycler;
    /**
     * Asset file names under the "font" directory; FontAdapter positions index into this array,
     * and it is null when the asset listing fails.
     */
    private String[] fontNames;

    private ImageView fontButton, sizeButton, textColorButton, bgColorButton, bgImageButton,
            leftButton, centerButton, rightButton, saveButton;
    private SeekBar sizeSeekBar;
    private EditText quoteEditText;
    private LinearLayout fontLayout, textSizeLayout;
    private AssetManager assetManager;
    private ViewGroup rootLayout;
    /**
     * Empty until a color button is pressed, then "TxtColor" or "BgColor"; any other value makes
     * onColorSelected ignore the chosen color.
     */
    private String colorTarget = "";
    private TextView toolbarTitle;

    private SharedPreferences prefs;
    /**
     * Loaded in uploadImage with "0" as the default and passed through Integer.parseInt, so a
     * stored value that is not a number throws there.
     */
    private String userId;

    private QuotesApi uploadService;

    private AdView adView;
    private InterstitialAd interstitialAd;

    @SuppressLint({"CutPasteId", "ClickableViewAccessibility"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotes_maker);

        // Must run before the next line, because setupToolbar is what assigns toolbarTitle.
        setupToolbar();
        toolbarTitle.setText(R.string.nav_qmaker);

        requestStoragePermissions();

        // The launching intent must carry extras with a "Quotes" string; without them this line or
        // the isEmpty check below throws.
        final Bundle extras = getIntent().getExtras();
        quoteText = extras.getString("Quotes");

        rootLayout = findViewById(R.id.mainLayout);
        fontRecycler = findViewById(R.id.RecyclerFont);
        sizeSeekBar = findViewById(R.id.Seek_Quote);

        quoteTextView = findViewById(R.id.Quote);

        // An empty string keeps the text the layout already shows.
        if (!quoteText.isEmpty()) quoteTextView.setText(quoteText);

        // Initialize ImageViews
        fontButton = findViewById(R.id.Txt_Font);
        sizeButton = findViewById(R.id.Txt_Size);
        textColorButton = findViewById(R.id.Txt_Color);
        bgColorButton = findViewById(R.id.Bg_Color);
        bgImageButton = findViewById(R.id.Bg_Img);
        leftButton = findViewById(R.id.Txt_Left);
        centerButton = findViewById(R.id.Txt_Center);
        rightButton = findViewById(R.id.Txt_Right);
        saveButton = findViewById(R.id.Img_Save);

        quoteEditText = findViewById(R.id.etQuotes);
        fontLayout = (LinearLayout) findViewById(R.id.LyFont);
        textSizeLayout = (LinearLayout) findViewById(R.id.LyTxtSize);

        // Does nothing unless a view currently holds focus.
        hideKeyboard();
        setupFontList();

        // From now on every edit is mirrored into quoteTextView, with a default string shown when
        // the field is empty.
        quoteEditText.addTextChangedListener(quoteTextWatcher);

        quoteEditText.setOnClickListener(new HidePanelsClickListener());
        fontButton.setOnClickListener(new FontPanelClickListener());
        sizeButton.setOnClickListener(new TextSizePanelClickListener());

        textColorButton.setOnClickListener(new TextColorClickListener());
        bgColorButton.setOnClickListener(new BgColorClickListener());
        bgImageButton.setOnClickListener(new PickImageClickListener());
        leftButton.setOnClickListener(new LeftAlignClickListener());
        centerButton.setOnClickListener(new CenterAlignClickListener());
        rightButton.setOnClickListener(new RightAlignClickListener());

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both panels are hidden before saveQuoteImage draws mainLayout into a bitmap.
                fontLayout.setVisibility(View.GONE);
                textSizeLayout.setVisibility(View.GONE);
                if (saveQuoteImage())
                    ToastUtils.show(getApplication(), getResources().getString(R.string.save),
                            Toast.LENGTH_LONG, ToastUtils.SUCCESS);
                else
                    ToastUtils.show(getApplication(), "Image not saved", Toast.LENGTH_LONG, ToastUtils.ERROR);
                // Runs whether or not the save worked, and only shows the ad if it has finished
                // loading.
                showInterstitialAd();
            }
        });

        // Loading starts at creation so the interstitial has time to be ready by the first save.
        loadInterstitialAd();
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void setupToolbar() {
        // The fullscreen window flag is set only on API 22 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        // setSupportActionBar was just called with the toolbar, which is what gives
        // getSupportActionBar a bar to return here.
        actionBar.setDisplayHomeAsUpEnabled(true);

        toolbar.setTitleTextColor(Color.WHITE);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
    }

    /**
     * Builds a new InterstitialAd with the unit id from the string resource and starts one load
     * request.
     */
    private void loadInterstitialAd() {
        String adUnitId = getResources().getString(R.string.Admob_interstitial);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(adUnitId);

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void showInterstitialAd() {
        // If the ad is not loaded yet nothing is shown and no new load is started.
        if (interstitialAd.isLoaded()) interstitialAd.show();
    }

    /** Answers whether the image file was written. */
    public boolean saveQuoteImage() {
        // Becomes true once the stream is closed; a later failure in upload or navigation still
        // returns true.
        boolean saved = false;
        try {
            // create bitmap screen capture
            RelativeLayout v1 = findViewById(R.id.mainLayout);
            // The drawing cache is enabled only for as long as it takes to copy it into a new
            // bitmap.
            v1.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);

            // The folder resource string is appended straight onto this path, so it must begin
            // with a path separator for the folder to land inside the storage root.
            String mPath = Environment.getExternalStorageDirectory().getAbsolutePath();

            String localFolder = getResources().getString(R.string.FolderName);
            File f = new File(mPath + localFolder);
            // The result is ignored; an existing folder is fine and a failure shows up when the
            // file is opened below.
            f.mkdirs();

            // The name has one-second resolution, so two saves within the same second reuse the
            // same file name and the second write truncates the first file.
            SimpleDateFormat pattern = new SimpleDateFormat("HH-mm-ss_dd-MM-yyyy");
            String filename = "Image_" + pattern.format(new Date()) + ".png";
            File imageFile = new File(f, filename);

            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 100;

            // PNG is lossless, so the quality value has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, outputStream);

            outputStream.flush();
            outputStream.close();
            saved = true;

            // The upload only runs on a connected network and is asynchronous; the local file
            // stays either way.
            if (NetworkUtils.isConnected(this)) {
                uploadImage(imageFile);
            }

            // The gallery receives the saved file name under "name"; the viewer is started after
            // finish(), so both activities are launched as this one closes.
            Bundle b = new Bundle();
            b.putString("name", filename);
            Intent intent = new Intent(getApplicationContext(), ActivityGallery.class);
            intent.putExtras(b);
            startActivity(intent);
            finish();
            openImageViewer(imageFile);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return saved;
    }

    /**
     * Sends the saved file as the multipart part "uploaded_file", together with a category id from
     * the intent and the user id from preferences.
     */
    private void uploadImage(File file) {
        prefs = getSharedPreferences("quotes_app_pref", MODE_PRIVATE);
        userId = prefs.getString("id", "0");

        uploadService = ApiClientHolder.getApiClient().create(QuotesApi.class);

        ProgressRequestBody fileBody = new ProgressRequestBody(file, this);
        MultipartBody.Part filePart = MultipartBody.Part
                .createFormData("uploaded_file", file.getName(), fileBody);

        int categoryId = 0;
        // category_id falls back to 0 when there are no extras or the key is absent.
        if (getIntent().getExtras() != null)
            categoryId = getIntent().getExtras().getInt("category_id", 0);

        // enqueue returns at once; Retrofit then runs the request in the background and delivers
        // the callback later.
        uploadService.uploadQuotesImage(filePart,
                categoryId, Integer.parseInt(userId))
                .enqueue(new Callback<StatusCode>() {
                    @Override
                    public void onResponse(Call<StatusCode> call,
                                           Response<StatusCode> response) {
                        if (response.isSuccessful() && response.body().getCode() == 200) {
                        }
                    }

                    @Override
                    public void onFailure(Call<StatusCode> call, Throwable t) {

                    }
                });
    }

    private void openImageViewer(File file) {
        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "image/*");
        startActivity(intent);
    }

    // Click Listeners
    class HidePanelsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            fontLayout.setVisibility(View.GONE);
            textSizeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows only the font list and closes the keyboard.
     */
    class FontPanelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            fontLayout.setVisibility(View.VISIBLE);
            textSizeLayout.setVisibility(View.GONE);
            hideKeyboard();
        }
    }

    /**
     * Shows only the size seek bar; each click registers a new seek listener that replaces the
     * previous one.
     */
    class TextSizePanelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            hideKeyboard();
            fontLayout.setVisibility(View.GONE);
            textSizeLayout.setVisibility(View.VISIBLE);
            setupSizeSeekBar();
        }
    }

    /**
     * colorTarget is set right after the dialog opens, before any color can be picked, so the
     * choice lands on the text.
     */
    class TextColorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            hideKeyboard();
            fontLayout.setVisibility(View.GONE);
            textSizeLayout.setVisibility(View.GONE);
            showColorPicker();
            colorTarget = "TxtColor";
        }
    }

    /**
     * Same flow as the text color button, but the later pick colors the root layout.
     */
    class BgColorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            hideKeyboard();
            fontLayout.setVisibility(View.GONE);
            textSizeLayout.setVisibility(View.GONE);
            showColorPicker();
            colorTarget = "BgColor";
        }
    }

    /**
     * Request code 1 is the value onActivityResult checks to load the picked image as the
     * background.
     */
    class PickImageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v){
            hideKeyboard();
            fontLayout.setVisibility(View.GONE);
            textSizeLayout.setVisibility(View.GONE);
            try {
                Intent i = new Intent(Intent.ACTION_PICK);
                i.setType("image/*");
                startActivityForResult(i, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * setGravity replaces both axes, so the left, right and center buttons each overwrite the
     * others' setting.
     */
    class LeftAlignClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v){
            quoteTextView.setGravity(Gravity.LEFT);
            fontLayout.setVisibility(View.GONE);
            textSizeLayout.setVisibility(View.GONE);
        }
    }

    class CenterAlignClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v){
            quoteTextView.setGravity(Gravity.CENTER);
            fontLayout.setVisibility(View.GONE);
            textSizeLayout.setVisibility(View.GONE);
        }
    }

    class RightAlignClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v){
            quoteTextView.setGravity(Gravity.RIGHT);
            fontLayout.setVisibility(View.GONE);
            textSizeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Maps seek progress to a text size 20 above it: progress 0 gives 20 sp, progress 30 gives 50
     * sp.
     */
    private void setupSizeSeekBar() {

        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int textSize = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                textSize = i + 20;
                quoteTextView.setTextSize(textSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }


    /**
     * Builds 19 schemes: 11 preset palettes or gradients with 16 colors each, 6 random schemes,
     * and 2 hue gradients that also pass 4 shades.
     */
    private void showColorPicker() {
        ColorPickerDialog dialog = new ColorPickerDialog();

        List<ColorScheme> colorSchemes = new ArrayList<>();

        int colorCount = 16;
        int shades = 4;

        colorSchemes.add(new PresetScheme("rainbow", "Rainbow", Palette.RAINBOW, colorCount));
        colorSchemes.add(new PresetScheme("rainbow2", "Dirty Rainbow",
                new Tint(0.5f, 0.5f), colorCount));
        colorSchemes.add(new PresetScheme("pastel", "Pastel", Palette.PASTEL, colorCount));
        colorSchemes.add(new PresetScheme("red/orange", "Red/Orange",
                new Gradient(Palette.RED, Palette.ORANGE), colorCount));
        colorSchemes.add(new PresetScheme("yellow/green", "Yellow/Green",
                new Gradient(Palette.YELLOW, Palette.GREEN), colorCount));
        colorSchemes.add(new PresetScheme("cyan/blue", "Cyan/Blue",
                new Gradient(Palette.CYAN, Palette.BLUE), colorCount));
        colorSchemes.add(new PresetScheme("purble/pink", "Purple/Pink",
                new Gradient(Palette.PURPLE, Palette.PINK), colorCount));
        colorSchemes.add(new PresetScheme("black/white", "Black/White",
                new Gradient(Palette.BLACK, Palette.WHITE), colorCount));
        colorSchemes.add(new PresetScheme("red", "Red", Palette.RED, colorCount));
        colorSchemes.add(new PresetScheme("green", "Green", Palette.GREEN, colorCount));
        colorSchemes.add(new PresetScheme("blue", "Blue", Palette.BLUE, colorCount));
        colorSchemes.add(new RandomScheme("random1", "Random 1", 1));
        colorSchemes.add(new RandomScheme("random4", "Random 4", 4));
        colorSchemes.add(new RandomScheme("random9", "Random 9", 9));
        colorSchemes.add(new RandomScheme("random16", "Random 16", 16));
        colorSchemes.add(new RandomScheme("random25", "Random 25", 25));
        colorSchemes.add(new RandomScheme("random81", "Random 81", 81));

        colorSchemes.add(
                new PresetScheme(
                        "secondary1",
                        "Secondary 1",
                        new Gradient(
                                new Hue(18.0f),
                                new Hue(53.0f),
                                new Hue(80.0f),
                                new Hue(140.0f)
                        ),
                        colorCount,
                        shades
                )
        );

        colorSchemes.add(
                new PresetScheme(
                        "secondary2",
                        "Secondary 2",
                        new Gradient(
                                new Hue(210.0f),
                                new Hue(265.0f),
                                new Hue(300.0f),
                                new Hue(340.0f)
                        ),
                        colorCount,
                        shades
                )
        );

        // The list is copied into an array of its own size for the dialog; the dialog is shown
        // with no title and an empty fragment tag.
        dialog.setColors(colorSchemes.toArray(new ColorScheme[colorSchemes.size()]));
        dialog.setTitle(null);
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Only the integer color is used; the name and the formatted strings are ignored.
     */
    @Override
    public void onColorSelected(int color, String name, String formattedHexColor, String cssColor) {
        if (colorTarget.equals("TxtColor")) quoteTextView.setTextColor(color);
        else if (colorTarget.equals("BgColor")) rootLayout.setBackgroundColor(color);
    }

    @Override
    public void onUploadFinished() {

    }


    /*
            Load Fonts from assets and show to the recyclerview
    */

    private String[] loadFontNames() {
        // Using try catch because of assets.list throws an exception
        String[] list;
        try {
            list = getAssets().list("font");
        } catch (IOException e) {
            list = null;
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The local layout manager shadows the fontLayout field only inside this method; the white and
     * grey colors are handed to the adapter for selected and unselected items.
     */
    private void setupFontList() {

        fontNames = loadFontNames();

        int selectedColor;
        int unselectedColor;

        selectedColor = getResources().getColor(android.R.color.white);
        unselectedColor = getResources().getColor(R.color.grey_20);

        LinearLayoutManager fontLayout = new LinearLayoutManager(this);
        fontLayout.setOrientation(LinearLayoutManager.HORIZONTAL);

        FontAdapter fontAdapter = new FontAdapter(this, fontNames,
                new FontCallbacks.OnFontSelectListener() {
                    @Override
                    public void onSelect(int position) {
                        // The adapter position indexes fontNames directly, so the adapter must
                        // list the same array in the same order.
                        String fontFileName = fontNames[position];

                        assetManager = getAssets();
                        // A typeface is built from "font/" plus the file name on every selection
                        // and not cached.
                        quoteTextView.setTypeface(Typeface.
                                createFromAsset(assetManager, "font/" + fontFileName));
                    }
                }, unselectedColor, selectedColor);

        fontRecycler.setLayoutManager(fontLayout);
        fontRecycler.setAdapter(fontAdapter);
        fontRecycler.setItemAnimator(new FontItemAnimator());
    }

    /*
        Observe the change of Text, assign it to quote text view
        and choose default text if EditText is empty
     */

    TextWatcher quoteTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Show the default text, if nothing is in the edit text
            if (quoteEditText.getText().toString().equals("")) {
                quoteTextView.setText(getResources().getString(R.string.QTextView));
            } else {
                quoteTextView.setText(quoteEditText.getText().toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Hide input method panel/software keyboard/IME panels.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();

        if (view != null) {
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),0);
        }
    }

    /**
     * Asking for storage Permissions on runtime
     */
    private void requestStoragePermissions() {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {

                        }

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // show alert dialog navigating to Settings
                            showPermissionDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // The request goes on without showing an explanation first.
                        token.continuePermissionRequest();
                    }
                }).onSameThread()
                .check();
    }

    /**
     * Both buttons dismiss the dialog; only the positive one then opens this app's settings page.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openAppSettings();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    // navigating user to app settings
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }

    /**
     * Only a successful pick with request code 1 is handled: the image is decoded from the
     * returned URI and set as the root layout's background, replacing any background color.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            try {

                // Only IOException is caught around this block, so other failures while decoding
                // the returned image are not caught here.
                InputStream inputStream = getContentResolver().openInputStream(data.getData());
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                String mPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                String localFolder = getResources().getString(R.string.FolderName);
                imageFolder = new File(mPath + localFolder);

                Log.d("URI : ", imageFolder.getName());
                Drawable d = new BitmapDrawable(bitmap);
                rootLayout.setBackgroundDrawable(d);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Life Cycle Methods
     */

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    public void onProgress(int percentage) {
    }


    /**
     * finish() is called first and the default back handling then runs on the already finishing
     * activity.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_qmaker, menu);
        return true;
    }

    /**
     * Home closes this screen with a slide animation; gallery opens ActivityGallery in a new task
     * and leaves this screen open.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handle action on toolbar item click here.
        int id = menuItem.getItemId();

        switch (id) {
            case android.R.id.home: {
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            }

            case R.id.gallery: {
                Intent intent = new Intent(this, ActivityGallery.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            }
        }
        // true is returned for every item, including ids not handled above.
        return true;
    }

}
