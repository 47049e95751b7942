/*
 * Passes writes to the wrapped stream and reports the running byte total to the listener after
 * each one.
 */
package org.apache.http.entity.mime;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that reports the number of bytes written through it to a {@link ProgressListener}.
 */
class ProgressOutputStream extends FilterOutputStream {

	private final ProgressListener listener;
	private long transferred;

	ProgressOutputStream(final OutputStream out, final ProgressListener listener) {
		super(out);
		this.listener = listener;
		this.transferred = 0;
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// Writes the whole chunk to out at once; FilterOutputStream's own version would send it
		// one byte at a time and report once per byte.
		out.write(b, off, len);
		this.transferred += len;
		this.listener.transferred(this.transferred);
	}

	@Override
	public void write(int b) throws IOException {
		out.write(b);
		this.transferred++;
		this.listener.transferred(this.transferred);
	}
}
