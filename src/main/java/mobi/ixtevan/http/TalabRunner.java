package mobi.ixtevan.http;

import java.io.Serializable;

import org.apache.http.impl.client.AbstractHttpClient;

/**
 * Runs a {@link Talab} asynchronously (see {@link Talab#executeAsync}).
 *
 * @param <T> type of the response body
 */
public interface TalabRunner<T extends Serializable> {

	void run(Talab<T> talab, TalabHandler<T> handler, TalabParser<T> parser, AbstractHttpClient client,
			Talab.ProgressListener uploadListener, Talab.ProgressListener downloadListener);
}
