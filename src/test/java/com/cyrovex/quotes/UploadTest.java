package com.cyrovex.quotes;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrovex.quotes.activity.UploadActivity;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import webapi.QuotesServer.QuoteRow;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @Test
    public void anUploadedQuoteIsKeptForTheStoredUserAwaitingReview() {
        UploadActivity upload = openUpload();
        EditText field = upload.findViewById(R.id.uploadetQuotes);
        // nanoTime makes the body unique, so the filter below matches only this run's row even if
        // the server already holds others.
        String text = "Uploaded by the test " + System.nanoTime();
        field.setText(text);
        upload.findViewById(R.id.upload).performClick();
        // The reply arrives on an OkHttp thread, so the looper runs until this toast shows or 10 s
        // pass.
        TestSupport.waitFor(() -> "Quote Uploaded Successfully. It will be soon on wall".equals(toast()));

        assertEquals("", field.getText().toString());
        List<QuoteRow> kept = TestSupport.server().quotesOf(1).stream()
                .filter(q -> text.equals(q.body)).collect(Collectors.toList());
        assertEquals(1, kept.size());
        assertEquals(7, kept.get(0).cat_id); // the seed's upload_category, "From readers"
        assertEquals("0", kept.get(0).review);
    }

    @Test
    public void anEmptyFieldShowsTheWarning() {
        UploadActivity upload = openUpload();
        upload.findViewById(R.id.upload).performClick();
        assertEquals("You did not enter a Quote.", toast());
    }

    /** Opens Upload from the drawer with the seed's user 1 signed in. */
    private static UploadActivity openUpload() {
        ActivityMain main = TestSupport.startMain();
        main.getSharedPreferences("quotes_app_pref", 0).edit().putString("id", "1").commit();
        TestSupport.tapDrawerItem(main, R.id.nav_upload);
        return TestSupport.follow(main, UploadActivity.class);
    }

    /** The text of the latest toast; ToastUtils shows it in a view of its own. */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null before any toast; the waitFor lambda calls equals on the literal, so a null just
        // keeps it polling.
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }
}
