package mobi.ixtevan.raylibrary.base;

import android.app.Activity;

/**
 * A PetitionListener for background requests: no loader and no connection-error dialog.
 */
public abstract class PetitionSilentListener extends PetitionListener {

    public PetitionSilentListener(Activity activity) {
        super(activity);
        setSilent(true);
    }
}
