/*
 * Adds optional response caching and listener callbacks around request execution. With caching on,
 * a stored response is parsed and delivered before the request starts, and each successful
 * response replaces the stored one.
 */
package mobi.ixtevan.http;

import java.io.Serializable;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.cache.Policy;

public abstract class Inquiry<T extends Serializable> extends BaseInquiry<T> {

	public TalabParser<T> parser;
	private InquiryListener<T> mListener;

	/**
	 * Caching is off by default. When it is on, cached results also silence the listener unless
	 * setShouldCache says otherwise.
	 */
	protected boolean shouldCache = false;
	protected boolean shouldSilenceCache = true;

	public final Inquiry<T> setListener(InquiryListener<T> listener) {
		mListener = listener;
		return this;
	}

	protected InquiryListener<T> getListener() {
		return mListener;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();

		if (shouldCache) {
			// The key is the URL followed by the parameter string's hash code, so parameter sets
			// with equal hashes on one URL share an entry.
			String url = getTalab().getUrl()+getTalab().getParameters().toString().hashCode();
			String response = Cacher.get().get(url, Policy.Factory.AlwaysUseCache());
			if (response != null) {
				try {
					parser.parseCached(response);
					if (shouldSilenceCache) {
						mListener.setSilent(true);
					}
					mListener.onCachedRequest(this, parser);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}


		if (mListener != null) {
			mListener.onRequestStart(this);
		}
	}

	@Override
	protected final void onPostExecute(TalabParser<T> result) {
		super.onPostExecute(result);
		if (mListener != null) {
			if (result == null) {
				mListener.onRequestError(this);
			} else {
				boolean hasChanged = true;

				if (shouldCache && result.isSuccess()) {
					String url = getTalab().getUrl()+getTalab().getParameters().toString().hashCode();
					String response = Cacher.get().get(url, Policy.Factory.AlwaysUseCache());

					// hasChanged becomes false only when the new response hashes the same as the
					// stored one. Unsuccessful responses are neither compared nor stored.
					if (response != null && (response.hashCode() == result.getResponse().hashCode())) {
						hasChanged = false;
					}

					Cacher.get().set(url, result.getResponse());
				}


				mListener.onRequestDone(this, result, hasChanged);
			}
		}
	}

	public boolean isShouldCache() {
		return shouldCache;
	}

	@SuppressWarnings("unused")
	public Inquiry<T> setShouldCache(boolean shouldCache, boolean shouldSilenceCache) {
		this.shouldCache = shouldCache;
		this.shouldSilenceCache = shouldSilenceCache;
		return this;
	}

	/**
	 * Delivers a cached response to the listener when one parses. Returns false when nothing is
	 * stored or when parsing throws.
	 */
	public boolean hasCachedResponse() {
		String url = getTalab().getUrl()+getTalab().getParameters().toString().hashCode();
		String response = Cacher.get().get(url, Policy.Factory.AlwaysUseCache());
		if (response != null) {
			try {
				parser.parseCached(response);
				mListener.onCachedRequest(this, parser);
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

}
