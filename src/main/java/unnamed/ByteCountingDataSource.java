/*
 * A StreamSource that forwards every call to an upstream source while totalling the bytes read. It
 * also keeps the URI and response headers from the last open. Callers open, read and close through
 * it, then ask for getBytesRead, getUri and getResponseHeaders.
 */
package unnamed;

import android.net.Uri;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class ByteCountingDataSource implements StreamSource {
    public long bytesRead;
    public final StreamSource upstream;
    public Uri uri = Uri.EMPTY;
    public Map<String, List<String>> responseHeaders = Collections.emptyMap();

    public ByteCountingDataSource(StreamSource dataSource) {
        // getClass() throws NullPointerException here, so a null upstream fails at construction.
        dataSource.getClass();
        this.upstream = dataSource;
    }

    @Override
    public final void addTransferListener(LoadEventListener loadEventListener) {
        loadEventListener.getClass();
        this.upstream.addTransferListener(loadEventListener);
    }

    @Override
    public final long open(StreamSpec dataSpec) throws IOException {
        // The requested URI and empty headers are stored before upstream.open, so they remain if
        // open throws. After a successful open they are replaced by the upstream's source URI,
        // which must not be null, and the upstream's headers.
        this.uri = dataSpec.uri;
        this.responseHeaders = Collections.emptyMap();
        long open = this.upstream.open(dataSpec);
        Uri sourceUri = getSourceUri();
        sourceUri.getClass();
        this.uri = sourceUri;
        this.responseHeaders = getSourceHeaders();
        return open;
    }

    @Override
    public final int read(byte[] bArr, int i, int i2) throws IOException {
        int read = this.upstream.read(bArr, i, i2);
        // -1 marks end of input and is not added. bytesRead is never reset, so it sums over every
        // open.
        if (read != -1) {
            this.bytesRead += (long) read;
        }
        return read;
    }

    @Override
    public final Uri getSourceUri() {
        return this.upstream.getSourceUri();
    }

    @Override
    public final Map<String, List<String>> getSourceHeaders() {
        return this.upstream.getSourceHeaders();
    }

    @Override
    public final void close() throws IOException {
        this.upstream.close();
    }

    public final long getBytesRead() {
        return this.bytesRead;
    }

    public final Uri getUri() {
        return this.uri;
    }

    public final Map<String, List<String>> getResponseHeaders() {
        return this.responseHeaders;
    }
}
