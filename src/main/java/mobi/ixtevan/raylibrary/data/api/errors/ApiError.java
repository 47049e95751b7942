/*
 * Lists the kinds of API failure that ErrorResponse carries.
 */
package mobi.ixtevan.raylibrary.data.api.errors;

public enum ApiError {
    NO_NETWORK, BAD_RESPONSE, REQUEST_FAILED,
    INVALID_SESSION, UPDATE_NEEDED, BAD_REQUEST
}
