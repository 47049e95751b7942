/*
 * Carries an ApiError kind with either a text message or force-update data; extending Throwable
 * lets it be thrown or passed along as an error.
 */
package mobi.ixtevan.raylibrary.data.api.errors;

public final class ErrorResponse extends Throwable {

    private ApiError error;
    private String message;

    public ForceUpdateData getForceUpdateData() {
        return forceUpdateData;
    }

    private ForceUpdateData forceUpdateData;

    public ErrorResponse(ApiError error, String errorMessage) {
        this.error = error;
        message = errorMessage;
    }

    /**
     * This constructor leaves message null, so getMessage() returns null; the other constructor
     * leaves forceUpdateData null.
     */
    public  ErrorResponse(ApiError error, ForceUpdateData forceUpdateData){
        this.error = error;
        this.forceUpdateData = forceUpdateData;
    }

    public ApiError getError() {
        return error;
    }

    /**
     * Returns only the field set by the constructor, since no detail message is ever passed to
     * Throwable.
     */
    @Override
    public String getMessage() {
        return message;
    }

}
