/*
 * Drives the quote-maker screen under Robolectric at a fixed 360x640dp size. It checks that typed
 * text, font, size, alignment, colours and a picked image show on the quote, and that saving
 * writes a file, uploads it and opens the gallery. Most tests reach the maker through
 * openFromDrawer, which grants storage permissions before starting the main screen. The saving
 * test instead builds RecordingMaker from the intent that a quote row or the drawer starts, so
 * that the upload callbacks can be observed. saveAndUpload reads the category's image-quote list
 * from the API before and after a save, and matches the one new entry's bytes against the saved
 * file.
 */
package com.cyrovex.quotes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrovex.quotes.activity.ActivityGallery;
import com.cyrovex.quotes.activity.ActivityQuotesMaker;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ApiClientHolder;
import unnamed.QuoteImage;
import unnamed.QuotesApi;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class QuoteMakerTest {

    /** Records the upload listener's calls, which the maker itself leaves empty. */
    public static class RecordingMaker extends ActivityQuotesMaker {
        /**
         * Call names in the order they arrive; saveAndUpload waits for "finished" here, and the
         * saving test expects "progress" first.
         */
        final List<String> heard = new ArrayList<>();

        @Override public void onProgress(int percentage) { heard.add("progress"); }

        @Override public void onUploadFinished() { heard.add("finished"); }
    }

    /**
     * Glide keeps a process-wide instance, so it is reset after each test to stop one test's image
     * loads leaking into the next.
     */
    @After
    public void tearDown() {
        com.bumptech.glide.Glide.tearDown();
    }

    /**
     * Grants read and write external storage before the main screen starts, so the picking and
     * saving tests run with both permissions already held.
     */
    static ActivityMain startMain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return TestSupport.startMain();
    }

    /**
     * Opens the maker the way a user does: through the drawer's quote-maker item, returning the
     * activity that the main screen started.
     */
    static ActivityQuotesMaker openFromDrawer() {
        ActivityMain main = startMain();
        TestSupport.tapDrawerItem(main, R.id.nav_qmaker);
        return TestSupport.follow(main, ActivityQuotesMaker.class);
    }

    @Test
    public void typedTextFontSizeAndAlignmentShowOnTheQuote() throws Exception {
        ActivityQuotesMaker maker = openFromDrawer();
        TextView quote = maker.findViewById(R.id.Quote);
        EditText field = maker.findViewById(R.id.etQuotes);
        field.setText("Carpe diem");
        assertEquals("Carpe diem", quote.getText().toString());
        // An empty field brings back the QTextView placeholder rather than leaving the quote
        // blank.
        field.setText("");
        assertEquals(maker.getString(R.string.QTextView), quote.getText().toString());

        maker.findViewById(R.id.Txt_Font).performClick();
        TestSupport.idle();
        RecyclerView fonts = maker.findViewById(R.id.RecyclerFont);
        String[] assets = maker.getAssets().list("font");
        // The font list must show each file under assets/font, in asset order, one per line; the
        // expected string adds the trailing newline after the last name.
        assertEquals(String.join("\n", assets) + "\n", TestSupport.texts(fonts));
        // Tapping the second row must apply the typeface built from the second asset file, so rows
        // and asset names line up index by index.
        fonts.getChildAt(1).performClick();
        assertEquals(Typeface.createFromAsset(maker.getAssets(), "font/" + assets[1]), quote.getTypeface());

        maker.findViewById(R.id.Txt_Size).performClick();
        ((SeekBar) maker.findViewById(R.id.Seek_Quote)).setProgress(30);
        // A progress of 30 is expected to give a 50sp size; getTextSize reports pixels, hence the
        // scaledDensity factor, with 0.01 allowed for float rounding.
        assertEquals(50 * maker.getResources().getDisplayMetrics().scaledDensity, quote.getTextSize(), 0.01);

        // Each pair holds an alignment button and the horizontal gravity it must set; masking
        // ignores any vertical gravity the quote also has.
        int[][] aligns = {{R.id.Txt_Left, Gravity.LEFT}, {R.id.Txt_Center, Gravity.CENTER_HORIZONTAL},
                {R.id.Txt_Right, Gravity.RIGHT}};
        for (int[] align : aligns) {
            maker.findViewById(align[0]).performClick();
            assertEquals(align[1], quote.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        }
    }

    @Test
    public void colourPickerShowsEachSchemesColoursAndSetsTextAndBackground() {
        ActivityQuotesMaker maker = openFromDrawer();
        maker.findViewById(R.id.Txt_Color).performClick();
        TestSupport.idle();
        // The colour picker is a dialog, so its swatches are searched in the latest dialog's
        // window rather than in the activity.
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(TestSupport.texts(picker).contains("Rainbow\nDirty Rainbow\nPastel\nRed/Orange\n"));
        // Swatches are found by content description, a scheme name and a 1-based index; the first
        // and sixteenth Red/Orange swatches carry these exact colours.
        assertEquals(0xFFF44336, colour(swatch(picker, "Red/Orange 1")));
        assertEquals(0xFFFF9800, colour(swatch(picker, "Red/Orange 16")));
        assertTrue(swatch(picker, "Random 81 81") != null && swatch(picker, "Random 81 82") == null);
        // Picking a swatch must both colour the quote's text and dismiss the dialog, as the next
        // two checks show.
        swatch(picker, "Red/Orange 16").performClick();
        TestSupport.idle();
        assertEquals(0xFFFF9800, ((TextView) maker.findViewById(R.id.Quote)).getCurrentTextColor());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The background button opens its own picker, and its swatch paints mainLayout with a
        // ColorDrawable, which colour() reads.
        maker.findViewById(R.id.Bg_Color).performClick();
        TestSupport.idle();
        swatch(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Blue 1").performClick();
        assertEquals(0xFF2196F3, colour(maker.findViewById(R.id.mainLayout)));
    }

    @Test
    public void pickedImageBecomesTheBackground() throws Exception {
        ActivityQuotesMaker maker = openFromDrawer();
        maker.findViewById(R.id.Bg_Img).performClick();
        // The image button starts a pick intent instead of a dialog; getNextStartedActivity takes
        // it off the started-activity queue.
        Intent pick = shadowOf(maker).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // A real 30x20 PNG is written so that the maker decodes an actual bitmap; receiveResult
        // hands it back as though the user chose it.
        File file = File.createTempFile("picked", ".png");
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", file);
        shadowOf(maker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        BitmapDrawable background = (BitmapDrawable) maker.findViewById(R.id.mainLayout).getBackground();
        // Width and height are compared as one string so a failure shows both sizes.
        assertEquals("30x20", background.getBitmap().getWidth() + "x" + background.getBitmap().getHeight());
    }

    @Test
    public void savingFromAQuoteRowOrTheDrawerWritesUploadsAndOpensTheGallery() throws Exception {
        ActivityMain main = startMain();
        TestSupport.tapDrawerItem(main, R.id.nav_latest);
        RecyclerView rows = main.findViewById(R.id.recyclerview);
        // The row is read only after the list has loaded from the server.
        TestSupport.waitFor(() -> rows.getChildCount() > 0);
        String body = ((TextView) rows.getChildAt(0).findViewById(R.id.quote)).getText().toString();
        rows.getChildAt(0).findViewById(R.id.QMaker).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityQuotesMaker.class.getName(), intent.getComponent().getClassName());
        // The maker is built as RecordingMaker from the same intent, rather than followed, so that
        // its upload callbacks are recorded.
        RecordingMaker maker = Robolectric.buildActivity(RecordingMaker.class, intent).setup().get();
        // The tapped row's quote body reaches the maker through the intent.
        assertEquals(body, ((TextView) maker.findViewById(R.id.Quote)).getText().toString());

        // A row passes its category as "category_id"; 0 is used when the extra is absent.
        File saved = saveAndUpload(maker, intent.getIntExtra("category_id", 0));
        assertEquals(new File(Environment.getExternalStorageDirectory()
                + maker.getString(R.string.FolderName)), saved.getParentFile());
        ActivityGallery gallery = TestSupport.follow(maker, ActivityGallery.class);
        // The gallery is opened with the saved file's name in its "name" extra.
        assertEquals(saved.getName(), gallery.getIntent().getStringExtra("name"));
        assertTrue(saved.length() > 0);
        assertEquals("progress", maker.heard.get(0));

        // From the drawer the maker has no category: the picture is listed with all image quotes.
        TestSupport.tapDrawerItem(main, R.id.nav_qmaker);
        // A maker opened from the drawer gets no category extra, so its upload is looked for in
        // category 0.
        saveAndUpload(Robolectric.buildActivity(RecordingMaker.class, shadowOf(main).getNextStartedActivity()).setup().get(), 0);
    }

    @Test
    public void aPictureThatCannotBeWrittenIsNotReportedSaved() throws Exception {
        ActivityQuotesMaker maker = openFromDrawer();
        // A file where the pictures' folder belongs: nothing can be written into it.
        File folder = new File(Environment.getExternalStorageDirectory() + maker.getString(R.string.FolderName));
        // The parent is created first so that createNewFile can succeed; the assert makes sure a
        // plain file now sits at the folder's path.
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        maker.findViewById(R.id.Img_Save).performClick();
        assertEquals("Image not saved", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // Nothing is started after a failed save, so the gallery does not open.
        assertNull(shadowOf(maker).getNextStartedActivity());
    }

    /** Saves the maker's picture; answers the file, once its upload is served among the category's image quotes. */
    private static File saveAndUpload(RecordingMaker maker, int category) throws Exception {
        // Snapshot of the category's image URLs, taken before the save so the new upload can be
        // told apart.
        List<String> before = imageQuotes(category);
        maker.findViewById(R.id.Img_Save).performClick();
        // The path of the written file comes from the data URI of the activity that the save
        // starts.
        File saved = new File(shadowOf(maker).getNextStartedActivity().getData().getPath());
        // the server stores the upload a moment after the body is written
        TestSupport.waitFor(() -> maker.heard.contains("finished") && imageQuotes(category).size() > before.size());
        List<String> after = imageQuotes(category);
        // Removing the earlier URLs leaves only new ones; exactly one must remain, so a save
        // uploads once.
        after.removeAll(before);
        assertEquals(1, after.size());
        // The served image is downloaded and must equal the saved file byte for byte.
        try (InputStream in = new URL(after.get(0)).openStream()) {
            assertArrayEquals(Files.readAllBytes(saved.toPath()), in.readAllBytes());
        }
        return saved;
    }

    private static List<String> imageQuotes(int category) {
        List<String> urls = new ArrayList<>();
        List<QuoteImage> images;
        try {
            // A synchronous call for page 1 with room for 1000 entries; the second element of the
            // reply list holds the image quotes.
            images = ApiClientHolder.getApiClient().create(QuotesApi.class)
                    .getImageQuotesByCategory(category, 1, 1000).execute().body().get(1).getQuoteImages();
        } catch (IOException e) {
            // IOException is wrapped unchecked so that imageQuotes can run inside the waitFor
            // lambda.
            throw new UncheckedIOException(e);
        }
        // A null image list gives an empty result instead of failing.
        for (int i = 0; images != null && i < images.size(); i++) urls.add(images.get(i).getQuoteImage());
        return urls;
    }

    private static int colour(View view) {
        // Fails with ClassCastException if the background is not a plain colour.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * Depth-first search that returns the first view, in pre-order, whose content description
     * equals name, or null. A missing description becomes the text "null" through String.valueOf.
     */
    static View swatch(View view, String name) {
        if (name.contentEquals(String.valueOf(view.getContentDescription()))) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = swatch(((ViewGroup) view).getChildAt(i), name);
            if (found != null) return found;
        }
        return null;
    }
}
