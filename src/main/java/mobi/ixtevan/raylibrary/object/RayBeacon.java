/*
 * Holds one beacon as an AltBeacon Region built from a UUID, a major and a minor identifier,
 * together with a display name and a distance. A beacon built from JSON takes its region id from
 * shared preferences when the JSON has an "id". Otherwise the region id is built from the list
 * index. Equality depends on display name and region, and ordering depends on the truncated
 * distance.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;
import mobi.ixtevan.raylibrary.utils.S;

import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;

public class RayBeacon extends RayBaseObject implements Comparable {

    //region Variables

    private static final long serialVersionUID = 4779055613364722770L;

    private int id;

    private double distance;

    private String displayName;

    private Region region;

    //endregion

    //region Getters

    public Region getRegion() {
        return region;
    }

    //endregion

    //region Constructors

    public RayBeacon(JSONObject json, int index) {
        // With an "id" key, the region id is S.prefs.getRegionID(). Without one, the index names
        // the region; for example, index 2 gives "Region2". Distance is not read from JSON and
        // stays 0.
        if (json.has("id")) {
            this.id = json.optInt("id");
            this.region = new Region(S.prefs.getRegionID(),
                    Identifier.parse(json.optString("uuid")),
                    Identifier.fromInt(json.optInt("major")),
                    Identifier.fromInt(json.optInt("minor")));
        } else {
            this.region = new Region("Region" + index,
                    Identifier.parse(json.optString("uuid")),
                    Identifier.fromInt(json.optInt("major")),
                    Identifier.fromInt(json.optInt("minor")));
        }
        this.displayName = json.optString("display_name");
    }

    public RayBeacon(int id, String displayName, Region region, double distance) {
        this.id = id;
        this.distance = distance;
        this.displayName = displayName;
        this.region = region;
    }

    //endregion

    //region Methods

    public double getDistance() {
        return distance;
    }

    public int getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    //endregion

    //region Overrides

    @Override
    public boolean equals(Object o) {
        if (o instanceof RayBeacon) {
            RayBeacon b = (RayBeacon) o;
            // Id and distance play no part here. Only the display names and Region.equals decide.
            if (this.displayName.equals(b.getDisplayName()) &&
                    this.region.equals(b.getRegion())) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int compareTo(Object another) {
        if (another instanceof RayBeacon) {
            RayBeacon rayBeacon = (RayBeacon) another;
            // Both distances are truncated to int before subtracting, so 2.9 against 2.1 gives 2 -
            // 2 = 0 and the two count as equal. Smaller distances sort first, and a non-beacon
            // argument returns 0.
            return ((int) this.distance) - ((int) rayBeacon.getDistance());
        }
        return 0;
    }

    //endregion

}
