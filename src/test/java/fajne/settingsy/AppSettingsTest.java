/*
 * Drives the settings screen the way a user would and then checks that what it saved is what the
 * rest of the app reads. The screen is opened from the main screen's settings button, three
 * preferences are changed through their own dialogs, and the effects are observed elsewhere: the
 * pitch as an int in default shared preferences, the notification switch when the SMS reader is
 * turned on, and the language the caller announcer's TTS engine takes once it initialises.
 */
package fajne.settingsy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;
import android.widget.SeekBar;

import fr.cyrovio.dev.callernameandsmstalker.R;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

import lanrevik.kto.dzwoni.SymelorSerwis;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    /** Taps a preference in the list, as the user does, and returns the dialog it opens. */
    @SuppressWarnings("deprecation")
    private static AlertDialog tap(PreferenceActivity settings, String key) {
        // The list adapter's items are the Preference objects themselves, so an identity match
        // finds the row for the key; a key with no row clicks nothing and the previous dialog is
        // returned.
        ListView list = settings.getListView();
        Preference preference = settings.findPreference(key);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, i);
            }
        }
        // Idling lets the click build and show its dialog before the latest dialog is read.
        Host.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void changedSettingsAreWhatTheReadersUse() {
        // Named networks keep the no-internet dialog from appearing, so the newest dialog is the
        // one each tap opens.
        Host.nameNetworks(true);
        Activity screen = Host.launch().get();
        Host.answerPermissions(true);
        screen.findViewById(R.id.imageBatonUstawienia).performClick();
        Intent opened = shadowOf(Host.app()).getNextStartedActivity();
        // Built from the intent the settings button actually started, so the screen runs as the
        // app launches it.
        PreferenceActivity settings = (PreferenceActivity) Robolectric.buildActivity(AppSettings.class, opened).setup().get();

        // A checkbox flips on a click; turning czyNotyfikacja off here is what leaves no
        // notification when the SMS reader is switched on below.
        tap(settings, "czyNotyfikacja");
        // The second entry of the language list is chosen; the assertion at the end expects it to
        // become Locale.GERMANY.
        shadowOf(tap(settings, "ttsLanguages")).clickOnItem(1);
        AlertDialog pitch = tap(settings, "ttspikerPitch");
        ((SeekBar) shadowOf(pitch).getView()).setProgress(4);
        // SuwakPreference writes its value only when the dialog closes with the positive button,
        // so setting the progress alone would save nothing.
        pitch.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();

        // Read with getInt, the same type SuwakPreference persists; the default 0 would show if
        // nothing had been saved.
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(Host.app()).getInt("ttspikerPitch", 0));
        Host.launch().get().findViewById(R.id.tvSmsReaderSerwis).performClick();
        assertEquals(0, shadowOf(Host.app().getSystemService(NotificationManager.class)).getAllNotifications().size());
        // The shadow engine has to report Germany as available, or the service could not take the
        // saved language.
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        Robolectric.buildService(SymelorSerwis.class, new Intent().putExtra("receivermycall", "Anna").putExtra("sialalalal", true))
                .create().startCommand(0, 1);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The language is asserted only after the engine reports a successful init.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.GERMANY, tts.getCurrentLanguage());
    }
}
