/*
 * Robolectric tests for LoginActivity, opened from the main activity's drawer. signIn taps the
 * sign-in button, checks that a Google sign-in request was started, and delivers a crafted result
 * intent to the activity. A successful sign-in saves the server's user into the "quotes_app_pref"
 * preferences and returns to ActivityMain. A missing account or a refused sign-in shows a toast
 * and keeps the screen open. Skip always returns to main.
 */
package com.cyrovex.quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cyrovex.quotes.activity.LoginActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void signingInStoresTheServersUserAndReturnsToMain() {
        LoginActivity login = openLogin();
        // The seed's user 1, found by the server from the account's id and email.
        signIn(login, account("reader-1", "reader@mail.example"));
        // The sign-in task starts ActivityMain, then finishes, on its own thread.
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null && login.isFinishing());

        assertEquals(ActivityMain.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = login.getSharedPreferences("quotes_app_pref", 0);
        assertEquals("1", prefs.getString("id", null));
        // The logged-in flag is stored as the string "TRUE", not as a boolean.
        assertEquals("TRUE", prefs.getString("IS_LOGGED", null));
        assertEquals("Reader", prefs.getString("NAME_USER", null));
        // This is the photo URL that account puts into every fake result.
        assertEquals("https://photos.example/reader.png", prefs.getString("IMAGE_USER", null));
    }

    @Test
    public void noAccountOrARefusedLoginShowsAnErrorAndSkipReturnsToMain() {
        LoginActivity login = openLogin();
        // An intent with no account extras fails at once, so the toast is checked without waiting.
        signIn(login, new Intent());
        assertEquals("Signing in.error..", ShadowToast.getTextOfLatestToast());

        // An account without a Google id: the server answers IsSuccess false.
        signIn(login, account("", "nobody@mail.example"));
        // The refusal comes back from the server off the main thread, so the test waits for its
        // toast.
        TestSupport.waitFor(() -> "Some error occured.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // Neither a started activity nor finishing: the user stays on the login screen.
        assertFalse(login.isFinishing());

        // Skip leaves the login screen without signing in.
        login.findViewById(R.id.skip).performClick();
        assertEquals(ActivityMain.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void anAccountWithoutANameOrIdTokenSignsInToo() {
        LoginActivity login = openLogin();
        Intent account = account("reader-1", "reader@mail.example");
        account.removeExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME);
        account.removeExtra(GoogleSignInApi.EXTRA_ID_TOKEN);
        signIn(login, account);
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Even without a display name or token, the server's answer still yields user id 1.
        assertEquals("1", login.getSharedPreferences("quotes_app_pref", 0).getString("id", null));
    }

    private static LoginActivity openLogin() {
        ActivityMain main = TestSupport.startMain();
        TestSupport.tapDrawerItem(main, R.id.nav_login);
        return TestSupport.follow(main, LoginActivity.class);
    }

    /** Taps the sign-in button and hands back the sign-in screen's answer, as Android would. */
    private static void signIn(LoginActivity login, Intent answer) {
        login.findViewById(R.id.btlogin).performClick();
        Intent request = shadowOf(login).getNextStartedActivity();
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, request.getAction());
        // receiveResult matches the request to its request code and delivers RESULT_OK with the
        // answer to onActivityResult.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, answer);
    }

    /**
     * A sign-in result with every extra filled. The token is derived from the id, so an empty id
     * gives "token-".
     */
    private static Intent account(String id, String email) {
        return new Intent()
                .putExtra(GoogleSignInApi.EXTRA_ID, id)
                .putExtra(GoogleSignInApi.EXTRA_EMAIL, email)
                .putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, "Reader")
                .putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, "token-" + id)
                .putExtra(GoogleSignInApi.EXTRA_PHOTO_URL, "https://photos.example/reader.png");
    }
}
