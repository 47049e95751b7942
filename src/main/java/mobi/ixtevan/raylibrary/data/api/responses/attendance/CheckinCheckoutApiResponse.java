package mobi.ixtevan.raylibrary.data.api.responses.attendance;

import mobi.ixtevan.raylibrary.data.api.responses.ApiResponse;

/**
 * Response of a check-in / check-out request; success carries no data
 **/

public class CheckinCheckoutApiResponse implements ApiResponse {

    public CheckinCheckoutApiResponse() {
    }
}
