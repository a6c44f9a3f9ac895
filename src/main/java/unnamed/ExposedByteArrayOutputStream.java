/*
 * Exposes the stream's internal buffer and byte count directly, with no copy; only the first
 * getCount bytes of the buffer are written data.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public final class ExposedByteArrayOutputStream extends ByteArrayOutputStream {
    public final byte[] getBuffer() {
        return this.buf;
    }

    public final int getCount() {
        return this.count;
    }
}
