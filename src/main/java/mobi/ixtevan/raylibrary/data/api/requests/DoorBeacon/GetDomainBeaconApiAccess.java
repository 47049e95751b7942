/*
 * Fetches domain beacons with an authenticated GET and turns the reply into a
 * GetDomainBeaconApiResponse. requestGetDomainBeacons builds the endpoint URL and passes it to the
 * inherited sendAuthenticatedGetRequest, which returns an RxJava Single. processSuccessResult
 * overrides the ApiAccess hook that receives the raw response text. It reads three independent
 * arrays under the "response" object and builds one list from each.
 */
package mobi.ixtevan.raylibrary.data.api.requests.DoorBeacon;

import io.reactivex.Single;

import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.data.api.requests.ApiAccess;
import mobi.ixtevan.raylibrary.data.api.responses.ApiResponse;
import mobi.ixtevan.raylibrary.data.api.responses.DoorBeacon.GetDomainBeaconApiResponse;
import mobi.ixtevan.raylibrary.object.FooBeacon;
import mobi.ixtevan.raylibrary.object.RayBeacon;
import mobi.ixtevan.raylibrary.object.RayBluetoothDevice;
import mobi.ixtevan.raylibrary.utils.RayUrlServer;

public class GetDomainBeaconApiAccess extends ApiAccess {

    @Override
    protected ApiResponse processSuccessResult(String response) throws Exception {
        JSONObject jsonResponse = new JSONObject(response);
        JSONObject obj = jsonResponse.getJSONObject("response");
        JSONArray beaconsList = obj.optJSONArray("door_access");
        // A null array, as optJSONArray may return, counts as zero entries, so this list can come
        // back empty without an error; the same guard precedes the other two loops.
        int beaconsCount = beaconsList == null ? 0 : beaconsList.length();
        ArrayList<RayBeacon> beacons = new ArrayList<>();
        for (int index = 0; index < beaconsCount; index++) {
            JSONObject beacon = beaconsList.getJSONObject(index);
            // Each RayBeacon also receives its position in the "door_access" array, so the first
            // entry as listed by the server gets index 0.
            RayBeacon rayBeacon = new RayBeacon(beacon, index);
            beacons.add(rayBeacon);
        }
        JSONArray macAddressesList = obj.optJSONArray("mac_address_doors");
        int macAddressesCount = macAddressesList == null ? 0 : macAddressesList.length();
        ArrayList<RayBluetoothDevice> rayBluetoothDevices = new ArrayList<>();
        for (int index = 0; index < macAddressesCount; index++) {
            JSONObject macAddress = macAddressesList.getJSONObject(index);
            RayBluetoothDevice rayBluetoothDevice = new RayBluetoothDevice(macAddress);
            rayBluetoothDevices.add(rayBluetoothDevice);
        }
        JSONArray fooBeaconsList = obj.optJSONArray("general");
        int fooBeaconsCount = fooBeaconsList == null ? 0 : fooBeaconsList.length();
        ArrayList<FooBeacon> fooBeacons = new ArrayList<>();
        for (int index = 0; index < fooBeaconsCount; index++) {
            JSONObject beacon = fooBeaconsList.getJSONObject(index);
            FooBeacon fooBeacon = FooBeacon.parseJSON(beacon);
            fooBeacons.add(fooBeacon);
        }
        // The constructor takes the lists in the order door beacons, general beacons, Bluetooth
        // devices, which differs from the order they are parsed above.
        return new GetDomainBeaconApiResponse(beacons, fooBeacons, rayBluetoothDevices);
    }

    public Single<ApiResponse> requestGetDomainBeacons() {
        String requestUrl = RayUrlServer.getServerUrl("1") + "Beacons/GetDomainBeacons";
        return sendAuthenticatedGetRequest(requestUrl);
    }
}
