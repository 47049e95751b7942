/*
 * Turns the days_off object of a successful response into a map from each of its keys to a DayOff
 * built from the matching value.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.HashMap;
import java.util.Iterator;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.DayOff;

public class LeaveRequestDaysOffHandler extends BaseHandler {

    /**
     * Keyed exactly by the JSON keys; entries from an earlier response stay unless a later one
     * uses the same key.
     */
    private HashMap<String, DayOff> dayOffHashMap = new HashMap<>();

    @Override
    public void handleSuccess(JSONObject jsonObject) throws Exception {
        super.handleSuccess(jsonObject);

        JSONObject jsonObject1 = response.getJSONObject("days_off");

        // The order of the keys has no effect, since the results go into a HashMap, which keeps no
        // order.
        Iterator<String> iterator = jsonObject1.keys();

        while (iterator.hasNext()){

            String i = iterator.next();
            DayOff dayOff = new DayOff(jsonObject1.getJSONObject(i));
            dayOffHashMap.put(i,dayOff);

        }

    }

    @Override
    public void handleError(JSONObject error, String result, String desc) throws Exception {
        super.handleError(error, result, desc);
    }

    public HashMap<String, DayOff> getDayOffHashMap() {
        return dayOffHashMap;
    }
}
