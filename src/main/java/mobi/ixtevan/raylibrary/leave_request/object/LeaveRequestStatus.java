/*
 * Maps each integer leave request status code to a State holding a display label and a color
 * resource id. The map is built once when the class loads, and callers read it either whole or one
 * code at a time through getState.
 */
package mobi.ixtevan.raylibrary.leave_request.object;

import java.util.HashMap;
import java.util.Map;

import mobi.ixtevan.raylibrary.R;

public class LeaveRequestStatus {

    public static final int PENDING = 0;
    public static final int APPROVED = 1;
    public static final int DECLINE = 2;
    public static final int TAKEN = 3;
    public static final int CANCELED = 4;
    public static final int NO_RESPONSE = 5;
    public static final int REVOKE = 6;

    /**
     * Filled by createStateMap during class initialization, so it is ready before any static
     * lookup. Several statuses share one color resource.
     */
    private static Map<Integer, State> stateMap = createStateMap();

    private static Map<Integer, State> createStateMap() {
        Map<Integer, State> stateMap = new HashMap<>();

        stateMap.put(PENDING, new State("Pending", R.color.color_FF9305));
        stateMap.put(APPROVED, new State("Approved", R.color.color_5AAB00));
        stateMap.put(DECLINE, new State("Declined", R.color.color_d0021b));
        stateMap.put(TAKEN, new State("Taken", R.color.color_d0021b));
        stateMap.put(CANCELED, new State("Canceled", R.color.color_d0021b));
        stateMap.put(NO_RESPONSE, new State("No response", R.color.color_9b9b9b));
        stateMap.put(REVOKE, new State("Revoke", R.color.color_d0021b));

        return stateMap;
    }

    public Map<Integer, State> getStateMap() {
        return stateMap;
    }

    /**
     * Plain HashMap lookup: null or a code outside 0 to 6 yields null rather than a default State.
     */
    public static State getState(Integer key) {
        return stateMap.get(key);
    }


    public static class State {
        String name;
        int color;

        State(String name, int color) {
            this.name = name;
            this.color = color;
        }

        public String getName() {
            return name;
        }

        public int getColor() {
            return color;
        }
    }
}
