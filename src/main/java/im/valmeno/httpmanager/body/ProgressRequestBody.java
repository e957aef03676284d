/*
 * Streams an upload body from a file, byte array or caller-supplied stream into OkHttp's sink. It
 * sends chunks of at most 2048 bytes, flushes after each one and reports the running byte count to
 * an optional listener. The length fixed by the constructor caps how much writeTo sends.
 */
package im.valmeno.httpmanager.body;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import im.valmeno.httpmanager.listener.ProgressListener;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class ProgressRequestBody extends RequestBody {

    private File file;
    private byte[] content;
    private InputStream stream;

    private String mediaType;
    /**
     * The stream constructor takes this size as given, and writeTo stops after this many bytes
     * even if the stream holds more.
     */
    private long length;

    // 进度回调接口
    private ProgressListener listener;

    public ProgressRequestBody(File file, String mediaType) {
        this.file = file;
        this.mediaType = mediaType;
        this.length = file.length();
    }

    public ProgressRequestBody(byte[] content, String mediaType) {
        this.content = content;
        this.mediaType = mediaType;
        this.length = content.length;
    }

    public ProgressRequestBody(InputStream stream, long length, String mediaType) {
        this.stream = stream;
        this.mediaType = mediaType;
        this.length = length;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public long contentLength() throws IOException {
        return length;
    }

    @Override
    public MediaType contentType() {
        // MediaType.parse yields null for a string it cannot parse, and the request then carries
        // no content type.
        return MediaType.parse(mediaType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long current = 0;
        long each;
        Source source = null;

        // The source is checked in the order file, array, stream, and each constructor sets only
        // one of them.
        if (file != null) {
            source = Okio.source(file);
        } else if (content != null) {
            source = Okio.source(new ByteArrayInputStream(content));
        } else if (stream != null) {
            source = Okio.source(stream);
        }
        try {
            while (current < length) {
                // For length 5000 the loop reads 2048, 2048 and 904 bytes, so the listener sees
                // 2048, 4096 and 5000.
                each = Math.min(length - current, 2048);
                long read = source.read(sink.buffer(), each);
                // A source shorter than length ends the loop early, with no further progress call.
                if (read == -1) break;
                current += read;
                sink.flush();
                if (listener != null) {
                    listener.onUploadProgress(this, current, length);
                }
            }
        } finally {
            // Closing here also closes a stream passed to the third constructor.
            if (source != null) {
                source.close();
            }
        }
    }
}
