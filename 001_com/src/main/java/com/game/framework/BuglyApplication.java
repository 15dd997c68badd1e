/*
 * Application subclass whose onCreate only runs the default platform startup.
 */
package com.game.framework;

import android.app.Application;

public class BuglyApplication extends Application {
	
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
