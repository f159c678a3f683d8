package com.cyrovex.quotes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ApiClientHolder;
import unnamed.AppConfig;
import webapi.QuotesServer;

/** Shared by the tests: one web API stand-in a sandbox, and waiting for the app's replies. */
public final class TestSupport {
    private static QuotesServer server;
    private static volatile Function<Request, Response> rule;
    private static boolean ruled;

    private TestSupport() {
    }

    /** Starts the web API stand-in once and points AppConfig.baseUrl at it. */
    public static QuotesServer server() {
        if (server == null) {
            try {
                server = QuotesServer.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        AppConfig.baseUrl = server.baseUrl();
        return server;
    }

    /**
     * Starts the app's launcher activity against the web API stand-in. Robolectric gives each test
     * its own external storage, but FileProvider keeps the first one it saw: it forgets it here.
     */
    public static ActivityMain startMain() {
        server();
        answer(null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        return Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    /**
     * Until startMain or the next call, the app's requests go first to the rule: a reply that it
     * gives stands in for the web API's, and a null one lets the request through. It runs on
     * OkHttp's threads, so it may also hold a reply back.
     */
    public static void answer(Function<Request, Response> next) {
        if (!ruled) {
            ruled = true;
            Retrofit app = ApiClientHolder.getApiClient();
            OkHttpClient client = ((OkHttpClient) app.callFactory()).newBuilder().addInterceptor(chain -> {
                Function<Request, Response> now = rule;
                Response reply = now == null ? null : now.apply(chain.request());
                return reply != null ? reply : chain.proceed(chain.request());
            }).build();
            ReflectionHelpers.setStaticField(ApiClientHolder.class, "apiClient", app.newBuilder().client(client).build());
        }
        rule = next;
    }

    /** A reply with this HTTP code and JSON body to the request. */
    public static Response reply(Request request, int code, String json) {
        return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(code).message("test")
                .body(ResponseBody.create(MediaType.parse("application/json"), json)).build();
    }

    /** Taps a drawer item, as a person would. */
    public static void tapDrawerItem(ActivityMain main, int id) {
        NavigationView navigation = main.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Starts the activity that the given one asked for last, which must be of the given class. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Assert.assertNotNull("no activity started", intent);
        Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The texts of the shown text views under a view, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
