/*
 * Turns an Apache HttpResponse into a Response<String>. handleResponse copies the status code and
 * headers, then read streams the entity into memory in 4096-byte chunks, reports progress to the
 * optional listener, and decodes the bytes with the entity's charset or UTF-8.
 */
package mobi.ixtevan.http.handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.TreeMap;

import mobi.ixtevan.http.Response;
import mobi.ixtevan.http.Talab;
import mobi.ixtevan.http.TalabHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * {@link TalabHandler} that reads the response body as a String (in the charset of the
 * entity, UTF-8 if none is set) and copies the status code and the headers.
 * Header names are case insensitive.
 */
public class StringHandler implements TalabHandler<String> {

	private static final int BUFFER_SIZE = 4096;

	@Override
	public Response<String> handleResponse(HttpResponse httpResponse, Talab.ProgressListener downloadListener) throws IOException {
		Response<String> response = new Response<String>();
		response.code = httpResponse.getStatusLine().getStatusCode();

		// Case-insensitive ordering lets "content-type" find "Content-Type"; a repeated header
		// name keeps only its last value.
		response.headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		for (Header header : httpResponse.getAllHeaders()) {
			response.headers.put(header.getName(), header.getValue());
		}

		HttpEntity entity = httpResponse.getEntity();
		if (entity != null) {
			response.response = read(entity, downloadListener);
		} else {
			response.response = null;
		}

		return response;
	}

	private static String read(HttpEntity entity, Talab.ProgressListener downloadListener) throws IOException {
		InputStream in = entity.getContent();
		if (in == null) {
			return null;
		}

		String charset = EntityUtils.getContentCharSet(entity);
		if (charset == null) {
			charset = HTTP.UTF_8;
		}

		if (downloadListener != null) {
			// getContentLength is -1 when the length is unknown, and this call comes before any
			// transferred report.
			downloadListener.max(entity.getContentLength());
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			long transferred = 0;
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				// The count is cumulative: three full reads report 4096, 8192 and 12288.
				transferred += read;
				if (downloadListener != null) {
					downloadListener.transferred(transferred);
				}
			}
		} finally {
			// Closing in finally releases the stream even when a read throws.
			in.close();
		}

		return out.toString(charset);
	}
}
