package com.galreza.stumblr;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.galreza.stumblr.net.Session;

/** The options screen: the preferences the code reads, kept in SharedPreferences "settings". */
public class Settings extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName(Session.SETTINGS_NAME);
        addPreferencesFromResource(R.xml.settings);
    }
}
