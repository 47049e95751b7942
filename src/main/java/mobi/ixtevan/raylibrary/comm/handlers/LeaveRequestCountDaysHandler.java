/*
 * Reads the number of leave days from a successful response as a double, so a value such as 1.5
 * days is kept whole, and exposes it through getNbOfDays.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;

public class LeaveRequestCountDaysHandler extends BaseHandler {
    /**
     * Stays 0.0 until a success is handled.
     */
    double nbOfDays;

    @Override
    public void handleSuccess(JSONObject jsonObject) throws Exception {
        super.handleSuccess(jsonObject);

        nbOfDays = response.getDouble("count_days");
    }

    @Override
    public void handleError(JSONObject error, String result, String desc) throws Exception {
        super.handleError(error, result, desc);
    }

    public double getNbOfDays() {
        return nbOfDays;
    }
}
