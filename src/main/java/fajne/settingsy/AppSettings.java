package fajne.settingsy;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import fr.cyrovio.dev.callernameandsmstalker.R;

/**
 * Settings screen. Every preference writes the key, type and default that its reader in the app
 * uses, into the default shared preferences.
 */
@SuppressWarnings("deprecation")
public class AppSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
