/*
 * Robolectric test for ProgressRequestBody. The body writes a 5000-byte temporary file into an
 * okio Buffer from a worker thread. The test checks that the listener's callbacks are posted to
 * the main looper: nothing arrives until that looper idles. Then three progress values and the
 * finish arrive, all on the main thread. The buffer must hold exactly the file's bytes.
 */
package com.cyrovex.quotes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okio.Buffer;
import unnamed.ProgressRequestBody;

@RunWith(RobolectricTestRunner.class)
public class ProgressRequestBodyTest {

    @Test
    public void writesTheWholeFileAndReportsProgressThenTheFinishOnTheMainThread() throws Exception {
        byte[] bytes = new byte[5000];
        // A fixed seed makes the file's contents the same on every run.
        new Random(1).nextBytes(bytes);
        File file = File.createTempFile("upload", ".jpg");
        Files.write(file.toPath(), bytes);
        List<String> heard = new ArrayList<>();
        ProgressRequestBody body = new ProgressRequestBody(file, new ProgressRequestBody.ProgressListener() {
            public void onProgress(int progress) { heard.add(progress + (onMain() ? "" : " off main")); }
            public void onUploadFinished() { heard.add("finished" + (onMain() ? "" : " off main")); }
        });

        Buffer sink = new Buffer();
        // writeTo runs on its own thread, so a callback made directly from it would be tagged as
        // off main.
        Thread upload = new Thread(() -> {
            try {
                body.writeTo(sink);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        upload.start();
        upload.join();
        // Nothing is heard yet: callbacks wait on the main looper rather than being called from
        // the writing thread.
        assertTrue(heard.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(5000, body.contentLength());
        assertArrayEquals(bytes, sink.readByteArray());
        // Any callback that ran off the main thread would carry the " off main" suffix and fail
        // this match.
        assertEquals("[0, 40, 81, finished]", heard.toString());
    }

    private static boolean onMain() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
