package org.apache.http.entity.mime;

/**
 * Receives the progress of writing a request entity.
 */
public interface ProgressListener {

	/**
	 * @param num the number of bytes transferred so far
	 */
	void transferred(long num);
}
