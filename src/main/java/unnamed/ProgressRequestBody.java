package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * Streams a file as an upload body and posts percent progress to the main thread.
 */
public class ProgressRequestBody extends RequestBody {

    public interface ProgressListener {
        void onProgress(int progress);
        void onUploadFinished();
    }

    private File file;
    private ProgressListener listener;

    public ProgressRequestBody(File file,  ProgressListener listener) {
        this.file = file;
        this.listener = listener;
    }

    /**
     * Returns the Content-Type header for this body.
     */
    @Override
    public MediaType contentType() {
        return MediaType.parse("image/*");
    }

    /**
     * Returns the number of bytes that will be written to {@code sink} in a call to {@link
     * #writeTo}.
     */
    @Override
    public long contentLength() {
        // Must equal the bytes writeTo sends, so the file must not change during the upload.
        return file.length();
    }

    /**
     * Writes the file to the supplied sink, posting upload progress to the main thread.
     */
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = file.length();
        // One main-thread post per 2048-byte chunk. For example, a 1 MB file posts 512 updates.
        byte[] buffer = new byte[2048];
        FileInputStream in = new FileInputStream(file);
        long uploaded = 0;
        // writeTo runs on OkHttp's thread, so the listener is reached through the main looper.
        Handler handler = new Handler(Looper.getMainLooper());

        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Posted before this chunk is counted, so values lag one chunk. A 4096-byte file
                // reports 0 and then 50. An empty file posts nothing, so totalBytes is never zero
                // in run().
                handler.post(new ProgressUpdater(uploaded, fileLength));
                uploaded += read;
                sink.write(buffer, 0, read);
            }
            // Posted after the last chunk's progress, so the listener hears it last.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onUploadFinished();
                }
            });
        } finally {
            // Closes the file even if the sink write throws.
            in.close();
        }
    }

    class ProgressUpdater implements Runnable {
        private long bytesWritten;
        private long totalBytes;
        public ProgressUpdater(long bytesWritten, long totalBytes) {
            this.bytesWritten = bytesWritten;
            this.totalBytes = totalBytes;
        }

        @Override
        public void run() {
            // Multiplied before dividing to keep integer precision, in long to avoid overflow. For
            // example, 1024 of 4096 gives 25.
            int progress = (int) (100 * bytesWritten / totalBytes);
            listener.onProgress(progress);
        }
    }
}
