package org.apache.http.entity.mime;

import java.io.IOException;
import java.io.OutputStream;

/**
 * {@link MultipartEntity} that reports the bytes written to a {@link ProgressListener}.
 */
public class ProgressMultipartEntity extends MultipartEntity {

	private final ProgressListener listener;

	public ProgressMultipartEntity(final ProgressListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		super.writeTo(new ProgressOutputStream(outstream, this.listener));
	}
}
