package mobi.ixtevan.framework;

import java.util.ArrayList;

/**
 * State the framework keeps for one activity while it lives: the hooks that features added for this activity only.
 */
public class ActivityState {

    private final ArrayList<ActivityHook> hooks = new ArrayList<>();

    ActivityState() {
    }

    public void addHook(ActivityHook hook) {
        hooks.add(hook);
    }

    ArrayList<ActivityHook> getHooks() {
        return hooks;
    }

}
