/*
 * Sets up the application process: installs multidex support and Fabric crash reporting on the
 * main thread, then initializes the schedule and archive repositories on a background thread.
 */
package org.bitbucket.talbebex.talbebex.activities;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import org.bitbucket.talbebex.talbebex.database.ArchiveRepository;
import org.bitbucket.talbebex.talbebex.database.ScheduleRepository;

public class ExtendedApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        MultiDex.install(this);
        Fabric.with(this, new Crashlytics());

        // Repository setup runs off the main thread, so it can still be running after onCreate
        // returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context baseContext = getBaseContext();
                ScheduleRepository.initialize(baseContext);
                ArchiveRepository.initialize(baseContext);
            }
        }).start();
    }
}
