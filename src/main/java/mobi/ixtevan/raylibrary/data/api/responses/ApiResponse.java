package mobi.ixtevan.raylibrary.data.api.responses;

/**
 * Result of an ApiAccess request, emitted through its Single; each request has its own implementation.
 */
public interface ApiResponse {
}
