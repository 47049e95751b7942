/*
 * Adds no parsing or state to the base handler; it only provides a separate handler type.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import mobi.ixtevan.http.handler.BaseHandler;

public class ResultsHandler extends BaseHandler {
	
	public ResultsHandler(){
	}

}
