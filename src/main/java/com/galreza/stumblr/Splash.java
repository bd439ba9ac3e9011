package com.galreza.stumblr;

import android.app.Activity;
import android.os.Bundle;

import com.galreza.stumblr.tasks.StartupTask;

/** The launcher: shows the splash while StartupTask prepares the session, which then opens MainActivity. */
public class Splash extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        new StartupTask(this).execute();
    }
}
