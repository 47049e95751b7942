package com.fendatra.space;

import android.app.Application;

import com.fendatra.util.fonts.ResourcesFontProvider;

/**
 * Application of the fendatra utilities: builds the {@link FendatraSpace} (font provider, logging flag and tag) from
 * the manifest meta-data and counts the living and visible activities.
 */
public class FendatraApplication extends Application {

    private static FendatraApplication instance;

    private FendatraSpace mSpace;

    private int mCreatedActivities = 0;
    private int mVisibleActivities = 0;

    /**
     * @return the space of the running application
     */
    public static FendatraSpace get() {
        return instance.mSpace;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mSpace = new FendatraSpace.Builder()
                .setFontProvider(ResourcesFontProvider.getInstance(this))
                .enableLogging(Boolean.parseBoolean(Utils.getMetaProperty_String(this, FendatraSpace.PROPERTY_LOGGING, "false")),
                        Utils.getMetaProperty_String(this, FendatraSpace.PROPERTY_LOGGING_TAG, null))
                .build();
    }

    public void notifyCreate() {
        mCreatedActivities++;
    }

    public void notifyResume() {
        mVisibleActivities++;
    }

    public void notifyPause() {
        mVisibleActivities--;
    }

    public void notifyDestroy() {
        mCreatedActivities--;
    }

}
