/*
 * Adds nothing to the base handler beyond a separate handler type for sponsorship requests.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import mobi.ixtevan.http.handler.BaseHandler;

public class RequestSponsorshipHandler extends BaseHandler {

	public RequestSponsorshipHandler() {
		super();
	}

}
