package mobi.ixtevan.cache;

/**
 * Decides whether a value found in the {@link Cacher} may be used.
 */
public interface Policy {

	/**
	 * @param savedAt the time (ms) the value was stored
	 * @return true if the cached value can be used
	 */
	boolean useCache(long savedAt);

	final class Factory {

		private static final Policy ALWAYS_USE_CACHE = new Policy() {
			@Override
			public boolean useCache(long savedAt) {
				return true;
			}
		};

		private Factory() {
		}

		/**
		 * @return a policy that uses every cached value, however old
		 */
		public static Policy AlwaysUseCache() {
			return ALWAYS_USE_CACHE;
		}

	}

}
