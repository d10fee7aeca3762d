/*
 * Checks the TestujSpikera screen under Robolectric, which speaks typed text in the language saved
 * in default shared preferences. speakerTest saves that language, starts the activity, types
 * "Guten Tag" and fires the engine's init callback. tts() reads the shadow of the most recently
 * created engine, so each check sees the engine the activity built. The tests cover speaking at
 * start, reloading settings after a return from AppSettings, the author link, back navigation and
 * an unsupported saved language.
 */
package symelor.manager.ttsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;

import fajne.settingsy.AppSettings;
import fr.cyrovio.dev.callernameandsmstalker.R;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;
import java.util.Locale;

import soltario.esemesa.CzytajaceOkienko;

@RunWith(RobolectricTestRunner.class)
public class TestujSpikeraTest {

    private static Activity speakerTest(String language) {
        // commit() writes synchronously, so the value is stored before the activity reads it
        // during setup.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString("ttspikerLangi", language).commit();
        Activity test = Robolectric.buildActivity(TestujSpikera.class).setup().get();
        ((EditText) test.findViewById(R.id.textToSpeak)).setText("Guten Tag");
        // The text is typed before init succeeds, so the speech at start contains "Guten Tag".
        tts().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return test;
    }

    private static ShadowTextToSpeech tts() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void typedTextIsSpokenInTheSavedLanguageAndSettingsAreReloadedOnReturn() {
        // Only locales registered here count as available; the second test registers none.
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        ShadowTextToSpeech.addLanguageAvailability(new Locale("nl", "NL"));
        Activity test = speakerTest("ger");
        assertEquals(List.of("Guten Tag"), tts().getSpokenTextList());
        assertEquals(Locale.GERMANY, tts().getCurrentLanguage());

        shadowOf(test).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult settings = shadowOf(test).getNextStartedActivityForResult();
        assertEquals(AppSettings.class.getName(), settings.intent.getComponent().getClassName());
        // Changing the preference while settings is open stands in for the user picking Dutch
        // there.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putString("ttspikerLangi", "dutch").commit();
        shadowOf(test).receiveResult(settings.intent, Activity.RESULT_OK, null);
        test.findViewById(R.id.btnTestujSpikera).performClick();
        // The first entry came from start, the second from the button.
        assertEquals(List.of("Guten Tag", "Guten Tag"), tts().getSpokenTextList());
        assertEquals(new Locale("nl", "NL"), tts().getCurrentLanguage());

        test.findViewById(R.id.textViewAuthor).performClick();
        assertEquals(CzytajaceOkienko.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        test.onBackPressed();
        assertTrue(test.isFinishing());
    }

    @Test
    public void nothingIsSpokenAtStartWhenTheSavedLanguageIsNotSupported() {
        speakerTest("hindi");
        assertEquals(List.of(), tts().getSpokenTextList());
    }
}
