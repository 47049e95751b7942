/*
 * Performs blocking HTTP calls with HttpURLConnection and wraps the status code and body text in a
 * MyResponse. requestCheckinChekout builds session and device headers plus a JSON body, then hands
 * them to executeUrl, which writes the body, reads either the normal or the error stream and
 * returns both values. Being synchronous, it belongs on a background thread such as the sync
 * worker's.
 */
package mobi.ixtevan.raylibrary.features.attendance.request;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import mobi.ixtevan.framework.FooDevice;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.Session;
import mobi.ixtevan.raylibrary.utils.RayUrlServer;
import mobi.ixtevan.raylibrary.utils.logs.LogDisplayer;

import org.json.JSONObject;

public class RayApiRequest {

    private static final String TAG = RayApiRequest.class.getSimpleName();

    private enum HttpRequestMethod {
        GET, POST, PUT, DELETE
    }

    /**
     * Inner non-static class, so instances exist only alongside a RayApiRequest; status is the
     * HTTP code and result the body text, which may be empty.
     */
    public class MyResponse {
        public int status;
        public String result;

        MyResponse(int status, String result) {
            this.status = status;
            this.result = result;
        }
    }

    /**
     * Headers are applied first, a null method falls back to GET, and a JSON body is sent only
     * when it has at least one field; writing through getOutputStream opens the connection, so the
     * later connect call adds nothing in that case.
     */
    private MyResponse executeUrl(String urlString, HttpRequestMethod requestMethod, HashMap<String, String> aditionalHeaderData, JSONObject bodyJsonObject) throws Exception {
        LogDisplayer.getInstance().displayLogMessage(TAG, "executeUrl");

        URL url = new URL(urlString);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

        if (aditionalHeaderData != null) {
            for (Map.Entry<String, String> entry : aditionalHeaderData.entrySet())
                urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
        }

        if (requestMethod == null) {
            requestMethod = HttpRequestMethod.GET;
        }
        urlConnection.setRequestMethod(requestMethod.toString());
        urlConnection.setDoInput(true);

        if (bodyJsonObject != null && bodyJsonObject.length() > 0) {
            byte[] postData = bodyJsonObject.toString().getBytes("UTF-8");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);

            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.write(postData);
            wr.flush();
            wr.close();
        }

        urlConnection.connect();

        int responseStatus = urlConnection.getResponseCode();
        InputStream input;
        // Any status other than exactly 200, including other 2xx codes, is read from the error
        // stream.
        if (responseStatus != 200) {
            input = urlConnection.getErrorStream();
        } else {
            input = urlConnection.getInputStream();
        }


        // The error stream is null when the response carries no body
        String response = input != null ? readStream(input) : "";
        if (input != null) {
            input.close();
        }

        return new MyResponse(responseStatus, response);
    }

    /**
     * Joins lines with their line breaks removed, decoding with the platform default charset; the
     * caller closes the stream.
     */
    private static String readStream(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(is));
        for (String line = r.readLine(); line != null; line = r.readLine()) {
            sb.append(line);
        }
        return sb.toString();
    }

    public MyResponse requestCheckinChekout(int checkType, int automatic, long timestamp, int in_geofence, String beacon_id, String geofence_id) throws Exception {
        LogDisplayer.getInstance().displayLogMessage(TAG, "requestCheckinChekout");

        HashMap<String, String> aditionalHeaders = new HashMap<>();
        // Session token and device id go in headers, while the domain and event data go in the
        // JSON body.
        aditionalHeaders.put("X-Session", Session.getSession());
        aditionalHeaders.put("X-device", FooDevice.getDeviceId());

        JSONObject bodyObject = new JSONObject();
        bodyObject.put("domain_id",DomainManager.getActiveDomainId());
        bodyObject.put("type", checkType);
        bodyObject.put("time", timestamp);
        bodyObject.put("is_automatic", automatic);
        bodyObject.put("in_geofence", in_geofence);
        // Beacon and geofence ids are omitted from the body when null rather than sent as JSON
        // null.
        if(beacon_id != null) {
            bodyObject.put("beacon_id", beacon_id);
        }
        if(geofence_id != null) {
            bodyObject.put("geofence_id", geofence_id);
        }

        return executeUrl(RayUrlServer.local("https://api.attendance-service.example/api/v1/Attendance/CheckinCheckout"), HttpRequestMethod.POST, aditionalHeaders, bodyObject);
    }

}
