/*
 * Splits a successful response into two lists of Number objects, one built from the service array
 * and one from the emergency array, read through getServices and getEmergency.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;

public class NumbersHandler extends BaseHandler {

    private int nbServices,nbEmergencies;
    private ArrayList<mobi.ixtevan.raylibrary.object.Number> services = new ArrayList<>(), emergency = new ArrayList<>();

    @Override
    public void handleSuccess(JSONObject jsonObject) throws Exception {
        super.handleSuccess(jsonObject);

        // The lists are cleared and then replaced with fresh instances, so a list handed out by an
        // earlier getter call is emptied as well.
        services.clear();
        emergency.clear();
        JSONArray servicesArray =  response.optJSONArray("service");
        JSONArray emegencyArray =  response.optJSONArray("emergency");
        // Each count is set only when its array is present, so on a fresh handler the matching
        // loop below runs zero times for an absent array.
        if(servicesArray != null) nbServices = servicesArray.length();
        if(emegencyArray != null) nbEmergencies = emegencyArray.length();
        services = new ArrayList<>();
        emergency = new ArrayList<>();
        for (int i = 0; i<nbServices ;i++){
            JSONObject object = servicesArray.getJSONObject(i);
            mobi.ixtevan.raylibrary.object.Number number = new mobi.ixtevan.raylibrary.object.Number(object);
            services.add(number);
        }

        // Emergency entries are converted the same way, in array order.
        for (int i = 0; i<nbEmergencies ;i++){
            JSONObject object = emegencyArray.getJSONObject(i);
            mobi.ixtevan.raylibrary.object.Number number = new mobi.ixtevan.raylibrary.object.Number(object);
            emergency.add(number);
        }

    }

    public ArrayList<mobi.ixtevan.raylibrary.object.Number> getServices() {
        return services;
    }

    public ArrayList<mobi.ixtevan.raylibrary.object.Number> getEmergency() {
        return emergency;
    }
}
