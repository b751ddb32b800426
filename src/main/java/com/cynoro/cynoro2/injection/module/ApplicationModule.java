/*
 * Supplies the Application, under both its own type and the ApplicationContext qualifier, plus a
 * single RxSharedPreferences and Gson per application component.
 */
package com.cynoro.cynoro2.injection.module;

import android.app.Application;
import android.content.Context;

import androidx.preference.PreferenceManager;

import com.cynoro.cynoro2.injection.ApplicationContext;
import com.f2prateek.rx.preferences.RxSharedPreferences;
import com.google.gson.Gson;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the application-level objects. The preferences are the default shared preferences,
 * the same file the screens read with getDefaults/setDefaults.
 */
@Module
public class ApplicationModule {
    /**
     * Fixed at construction; every provider returns or builds from this one instance.
     */
    protected final Application application;

    public ApplicationModule(Application application) {
        this.application = application;
    }

    @Provides
    Application provideApplication() {
        return application;
    }

    /**
     * The qualifier lets injection points ask for the application-wide Context by name, not an
     * activity's.
     */
    @Provides
    @ApplicationContext
    Context provideContext() {
        return application;
    }

    /**
     * Singleton so every injected user shares one wrapper around the default shared preferences
     * file.
     */
    @Provides
    @Singleton
    RxSharedPreferences provideRxSharedPreferences(@ApplicationContext Context context) {
        return RxSharedPreferences.create(PreferenceManager.getDefaultSharedPreferences(context));
    }

    @Provides
    @Singleton
    Gson provideGson() {
        return new Gson();
    }
}
