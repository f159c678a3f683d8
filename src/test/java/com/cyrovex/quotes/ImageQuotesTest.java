/*
 * Robolectric test of the image quotes screen, reached from the main activity's drawer. The test
 * checks that the grid's first page has an ad row spanning the grid's width. Tapping an image
 * opens a dialog. Its download button saves one file under the "Quotes" folder, and its share
 * button starts a chooser. The chooser's stream URI is queried through the content resolver to
 * confirm it serves the saved file. Glide is torn down after the test.
 */
package com.cyrovex.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageQuotesTest {

    @After
    public void tearDown() {
        com.bumptech.glide.Glide.tearDown();
    }

    @Test
    public void gridWithAdRowsOpensDialogThatDownloadsAndSharesTheImage() throws Exception {
        ActivityMain main = TestSupport.startMain();
        TestSupport.tapDrawerItem(main, R.id.nav_imgquotes);
        RecyclerView grid = main.findViewById(R.id.recyclerview);
        // The grid fills only after the first page arrives.
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() > 0);
        // one page of 16 images, the ad row after the 12th
        assertEquals(17, grid.getAdapter().getItemCount());
        // Positions 0 to 11 hold the first 12 images, so position 12 is the ad row.
        grid.scrollToPosition(12);
        TestSupport.waitFor(() -> grid.findViewHolderForAdapterPosition(12) != null);
        LinearLayout adRow = grid.findViewHolderForAdapterPosition(12).itemView.findViewById(R.id.ad_view);
        assertTrue(adRow.getChildAt(0) instanceof AdView);
        // The ad row must span the grid's inner width, within 10 pixels, rather than one cell.
        assertEquals(grid.getWidth() - grid.getPaddingLeft() - grid.getPaddingRight(), adRow.getWidth(), 10);

        grid.scrollToPosition(0);
        TestSupport.waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.quote).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.download).performClick();
        // Downloading finishes later, and its toast marks the end.
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Download Done.", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // saved as <category>_<id>.<extension>
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Quotes").listFiles();
        assertEquals(1, saved.length);
        File file = saved[0];
        // For example, a file named quotes_15.jpg matches: a category without underscores, an
        // underscore, digits, then png or jpg. The file must also be non-empty.
        assertTrue(file.getName().matches("[^_]+_\\d+\\.(png|jpg)") && file.length() > 0);

        dialog.findViewById(R.id.share).performClick();
        // The chooser is started later, so the test waits until one is queued.
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The stream URI sits in the send intent wrapped inside the chooser's EXTRA_INTENT.
        Uri uri = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI's authority must equal the app's package name.
        assertEquals("com.cyrovex.quotes", uri.getAuthority());
        // the provider serves that file under this address
        try (Cursor row = main.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(file.getName(), row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), row.getLong(row.getColumnIndex(OpenableColumns.SIZE)));
        }
    }
}
