/*
 * Counts bytes written without keeping them. Each write overload only adds to the public count
 * field, which callers read afterwards.
 */
package app.core;

import java.io.OutputStream;

public final class ByteCountingStream extends OutputStream {
    public long count;

    @Override // java.io.OutputStream
    public final void write(int b) {
        this.count++;
    }

    @Override // java.io.OutputStream
    public final void write(byte[] b) {
        this.count += b.length;
    }

    @Override // java.io.OutputStream
    public final void write(byte[] buffer, int offset, int length) {
        if (offset < 0 || offset > buffer.length || length < 0) {
            throw new IndexOutOfBoundsException();
        }
        int i = offset + length;
        // A negative sum means offset plus length overflowed int, for example offset 10 with
        // length Integer.MAX_VALUE.
        if (i > buffer.length || i < 0) {
            throw new IndexOutOfBoundsException();
        }
        this.count += length;
    }
}
