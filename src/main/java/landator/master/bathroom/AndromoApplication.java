/*
 * Keeps a static reference to the running Application so code without a Context can reach it;
 * getInstance() returns null until onCreate has run.
 */
package landator.master.bathroom;

import android.app.Application;

/**
 * The application object, reachable from code that has no context of its own.
 */
public class AndromoApplication extends Application {

    private static AndromoApplication instance;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
