package mobi.ixtevan.raylibrary.utils;

import android.content.Context;
import android.os.Bundle;

import mobi.ixtevan.framework.feature.overlay.FeatureActivityOverlay;

/**
 * The app's loading overlay: a FeatureActivityOverlay showing the given loader layout over the activity
 * and blocking touches while a request runs.
 */
public class RayLoader extends FeatureActivityOverlay {

    public RayLoader() {
        super();
    }

    public static Bundle build(int layout, Context context) {
        return new FeatureActivityOverlay.Builder(layout)
                .setInterceptTouch(true)
                .build();
    }
}
