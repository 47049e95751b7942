/*
 * Dagger module that wraps the App passed to its constructor and provides it, and its application
 * context, as singletons.
 */
package mobi.ixtevan.raylibrary.BeaconLocator.injection.module;

import android.content.Context;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import mobi.ixtevan.raylibrary.App;

/**
 * Provides the application level dependencies.
 */
@Module
public class ApplicationModule {

    private final App mApplication;

    public ApplicationModule(App application) {
        mApplication = application;
    }

    @Provides
    @Singleton
    App provideApplication() {
        return mApplication;
    }

    @Provides
    @Singleton
    Context provideContext() {
        // Returns the application-level context of that App, which lives as long as the process.
        return mApplication.getApplicationContext();
    }
}
