/*
 * Robolectric tests for ActivityGallery, which lists the PNG files in the "Quotes Maker" folder of
 * external storage. The picture helper writes blank 40 by 40 PNGs there and moves their modified
 * time into the past. The first test saves a new picture from ActivityQuotesMaker and expects it
 * among the visible rows. The second checks each row's share and delete buttons. shown lists which
 * file each laid-out row's bitmap was decoded from.
 */
package com.cyrovex.quotes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.cyrovex.quotes.activity.ActivityGallery;
import com.cyrovex.quotes.activity.ActivityQuotesMaker;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GalleryTest {

    @Test
    public void showsTheSavedPicturesWithTheNewOneInView() throws Exception {
        // Pictures saved on an earlier day.
        for (int i = 0; i < 12; i++) picture(String.format("Image_23-59-%02d_01-01-2024.png", i), 86400000L);
        ActivityQuotesMaker maker = QuoteMakerTest.openFromDrawer();
        maker.findViewById(R.id.Img_Save).performClick();
        // The saved file's name is taken from the path of the data URI of the activity that saving
        // starts.
        String saved = new File(shadowOf(maker).getNextStartedActivity().getData().getPath()).getName();
        ActivityGallery gallery = TestSupport.follow(maker, ActivityGallery.class);
        TestSupport.idle();
        RecyclerView rows = gallery.findViewById(R.id.recyclerview);
        // The 12 older pictures plus the new one make 13 items.
        assertEquals(13, rows.getAdapter().getItemCount());
        assertTrue(shown(rows).contains(saved));
    }

    @Test
    public void eachRowSharesItsFileAndDeletesItAfterAsking() throws Exception {
        // The first file is both the later-named and the more recently modified one, and row 0 is
        // expected to show it.
        File first = picture("Image_10-00-00_01-01-2024.png", 60000L);
        File second = picture("Image_09-00-00_01-01-2024.png", 120000L);
        ActivityQuotesMaker maker = QuoteMakerTest.openFromDrawer();
        // Here the gallery is reached through the menu item rather than by saving.
        shadowOf(maker).clickMenuItem(R.id.gallery);
        ActivityGallery gallery = TestSupport.follow(maker, ActivityGallery.class);
        TestSupport.idle();
        RecyclerView rows = gallery.findViewById(R.id.recyclerview);

        rows.getChildAt(0).findViewById(R.id.share).performClick();
        // The started intent carries the send intent inside its EXTRA_INTENT.
        Intent send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Querying the stream URI must report the first file's name and byte length, so the URI
        // serves that file.
        try (Cursor file = gallery.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(first.getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(first.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }

        rows.getChildAt(0).findViewById(R.id.delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(first.getName()));
        // The file stays on disk while the dialog waits for an answer.
        assertTrue(first.exists());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(first.exists());
        // After the deletion, only the second file is left among the laid-out rows.
        assertEquals(List.of(second.getName()), shown(rows));
    }

    private static File picture(String name, long age) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory() + "/Quotes Maker", name);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", file);
        // Backdating the modified time by age milliseconds sets the picture's place among the
        // others.
        file.setLastModified(System.currentTimeMillis() - age);
        return file;
    }

    /** The names of the pictures the laid-out rows show. */
    private static List<String> shown(RecyclerView rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            ImageView image = rows.getChildAt(i).findViewById(R.id.image);
            // Robolectric's bitmap shadow records the path a bitmap was decoded from, so names
            // come out without real image decoding.
            String path = shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromPath();
            names.add(new File(path).getName());
        }
        return names;
    }
}
