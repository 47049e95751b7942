/*
 * writeTo wraps the target stream in a new ProgressOutputStream, so the bytes FileEntity writes
 * pass through it and the listener gets a running total that restarts from zero on each call.
 */
package org.apache.http.entity.mime;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.FileEntity;

/**
 * {@link FileEntity} that reports the bytes written to a {@link ProgressListener}.
 */
public class ProgressFileEntity extends FileEntity {

	private final ProgressListener listener;

	public ProgressFileEntity(final File file, final String contentType, final ProgressListener listener) {
		super(file, contentType);
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		super.writeTo(new ProgressOutputStream(outstream, this.listener));
	}
}
