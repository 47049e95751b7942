/*
 * Singleton-scoped Dagger component over ApplicationModule; its two provision methods hand out the
 * App and the application Context that the module supplies.
 */
package mobi.ixtevan.raylibrary.BeaconLocator.injection.component;

import android.content.Context;

import javax.inject.Singleton;

import dagger.Component;
import mobi.ixtevan.raylibrary.App;
import mobi.ixtevan.raylibrary.BeaconLocator.injection.module.ApplicationModule;

/**
 * Application wide component; Dagger generates DaggerApplicationComponent from it.
 */
@Singleton
@Component(modules = ApplicationModule.class)
public interface ApplicationComponent {

    App application();

    Context context();
}
