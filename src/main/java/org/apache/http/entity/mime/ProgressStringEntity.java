package org.apache.http.entity.mime;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/**
 * {@link StringEntity} that reports the bytes written to a {@link ProgressListener}.
 */
public class ProgressStringEntity extends StringEntity {

	private static final int BUFFER_SIZE = 4096;

	private final ProgressListener listener;

	public ProgressStringEntity(final String string, final String charset, final ProgressListener listener) throws UnsupportedEncodingException {
		super(string, charset);
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		if (outstream == null) {
			throw new IllegalArgumentException("Output stream may not be null");
		}
		OutputStream out = new ProgressOutputStream(outstream, this.listener);
		// write in chunks, so that the listener sees the progress of long bodies
		for (int off = 0; off < this.content.length; off += BUFFER_SIZE) {
			out.write(this.content, off, Math.min(BUFFER_SIZE, this.content.length - off));
		}
		out.flush();
	}
}
