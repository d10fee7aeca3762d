/*
 * Tests the caller announcer from phone-state broadcasts to speech. Ringing with the announcer
 * switched on starts SymelorSerwis with the caller's contact name, or the number formatted for
 * speaking, in receivermycall and whether it was a contact in sialalalal; idle or off-hook stops
 * it. The service is then run with a ready TTS engine and checked for what it speaks and how it
 * treats the alarm volume, the ringer mode and the saved settings. The @Before gives every test
 * one contact, an available default locale and a normal ringer.
 */
package lanrevik.kto.dzwoni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import fr.cyrovio.dev.callernameandsmstalker.R;

import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CallerAnnouncerTest {
    private AudioManager audio;

    @Before
    public void phone() {
        Host.nameNetworks(true);
        // Anna's number is what rings; 123456789 is not in contacts, so it takes the
        // unknown-number path.
        Host.contacts().addContact("Anna", "+48600100200");
        // Makes the default locale available to the shadow engine so the service can set it.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        audio = Host.app().getSystemService(AudioManager.class);
        // Starting from normal means ringer handling only runs where a test sets vibrate or
        // silent.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    }

    private static SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Host.app()).edit();
    }

    private static void phoneState(String state, String number) {
        Host.broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    /** Runs the service as Android would, with the TTS engine ready. */
    private static ServiceController<SymelorSerwis> run(Intent started) {
        // Started as Android would start it, then the engine's init callback is fired with
        // SUCCESS, after which the speaking is checked.
        ServiceController<SymelorSerwis> service = Robolectric.buildService(SymelorSerwis.class, started).create().startCommand(0, 1);
        tts().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return service;
    }

    private static ServiceController<SymelorSerwis> call(String name, boolean inContacts) {
        return run(new Intent(Host.app(), SymelorSerwis.class).putExtra("receivermycall", name).putExtra("sialalalal", inContacts));
    }

    private static ShadowTextToSpeech tts() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    private static List<String> spoken() {
        return tts().getSpokenTextList();
    }

    @Test
    public void ringingStartsTheAnnouncerWithTheCallerAndIdleStopsIt() {
        Activity screen = Host.launch().get();
        Host.answerPermissions(true);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+48600100200");
        // With the announcer switch still off, ringing starts no service.
        assertEquals(null, shadowOf(Host.app()).getNextStartedService());

        screen.findViewById(R.id.tvMowieKtoDzwoniSerwis).performClick();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+48600100200");
        Intent started = shadowOf(Host.app()).getNextStartedService();
        assertEquals("Anna", started.getStringExtra("receivermycall"));
        assertTrue(started.getBooleanExtra("sialalalal", false));
        // The alarm volume starts at 2 so its change shows: it is at the maximum while speaking
        // and back at 2 after destroy.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
        ServiceController<SymelorSerwis> service = run(started);
        // Three utterances: the text before, the name and the text after; with both texts off they
        // are empty strings.
        assertEquals(List.of("", "Anna", ""), spoken());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
        // A later start command returns START_NOT_STICKY, so Android will not recreate the service
        // after killing it.
        assertEquals(Service.START_NOT_STICKY, service.get().onStartCommand(started, 0, 2));

        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(SymelorSerwis.class.getName(), shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // Destroying the service shuts the engine down.
        assertTrue(tts().isShutdown());
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "123456789");
        started = shadowOf(Host.app()).getNextStartedService();
        // Ringing from a non-contact passes the number already grouped for speaking, with
        // sialalalal false.
        assertEquals("123-456-789 ", started.getStringExtra("receivermycall"));
        assertFalse(started.getBooleanExtra("sialalalal", true));
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, null);
        // A ringing broadcast with no number still starts the service, with an empty caller.
        assertEquals("", shadowOf(Host.app()).getNextStartedService().getStringExtra("receivermycall"));
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertEquals(SymelorSerwis.class.getName(), shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void numbersAreReadInGroupsOfThree() {
        KalingInformejszyns caller = new KalingInformejszyns("", false);
        assertEquals("123-456-789 ", caller.transformujNumerNaOdpowiedniDlaSpikeraFormat("123456789"));
        // Digits are grouped in threes joined by hyphens, a shorter last group included, with a
        // trailing space: 1234567890 becomes 123-456-789-0 followed by a space.
        assertEquals("123-456-789-0 ", caller.transformujNumerNaOdpowiedniDlaSpikeraFormat("1234567890"));
    }

    @Test
    public void prefixAndSuffixFrameAContactsName() {
        // Only the before-text flag is on, so the after-text is stored but the third utterance
        // stays empty.
        prefs().putBoolean("talkingCallerSpeakBeforeCallerIdEnabled", true).putString("talkingCallerTextBeforeSpeakCallerId", "Call from")
                .putString("talkingCallerTextAfterSpeakCallerId", "pick up").commit();
        call("Anna", true);
        assertEquals(List.of("Call from", "Anna", ""), spoken());

        // With the after-text flag on and ttsLanguages set to dutch, the engine is set to nl-NL,
        // which is made available first.
        prefs().putBoolean("talkingCallerSpeakAfterCallerIdEnabled", true).putString("ttsLanguages", "dutch").commit();
        ShadowTextToSpeech.addLanguageAvailability(new Locale("nl", "NL"));
        call("Anna", true);
        assertEquals(List.of("Call from", "Anna", "pick up"), spoken());
        assertEquals(new Locale("nl", "NL"), tts().getCurrentLanguage());
    }

    @Test
    public void unknownNumbersAreSilencedOrGetTheirOwnText() {
        // With talkingCallerUnknownNumber false, a non-contact is not spoken at all.
        prefs().putBoolean("talkingCallerUnknownNumber", false).commit();
        call("123-456-789 ", false);
        assertEquals(List.of(), spoken());

        prefs().putBoolean("talkingCallerUnknownNumber", true).putBoolean("talkingCallerCustomTextBeforeSpeakingUnknownNumberEnabled", true)
                .putString("talkingCallerTextBeforeUnknownSpeakCallerId", "Unknown caller").commit();
        call("123-456-789 ", false);
        // Only the first three utterances are compared: the custom unknown text, the number and
        // the empty after-text.
        assertEquals(List.of("Unknown caller", "123-456-789 ", ""), spoken().subList(0, 3));
    }

    @Test
    public void vibrateIsSwitchedToNormalForSpeakingAndRestoredSilentStaysWhenItsSettingIsOff() {
        // Vibrate is switched to normal while speaking and restored when the service is destroyed.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        ServiceController<SymelorSerwis> service = call("Anna", true);
        assertTrue(spoken().contains("Anna"));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        service.destroy();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // Silent with talkingCallerSilentMode false means nothing is spoken and the ringer is left
        // silent.
        prefs().putBoolean("talkingCallerSilentMode", false).commit();
        call("Anna", true);
        assertEquals(List.of(), spoken());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
    }

    @Test
    public void repeatsFollowTheCountAsEachAnnouncementCompletes() {
        prefs().putBoolean("talkingCallerRepeatableSpeak", true).putString("talkingCallerSpeakTimes", "3").commit();
        call("Anna", true);
        for (int done = 0; done < 3; done++) {
            tts().getUtteranceProgressListener().onDone("SOME MESSAGE");
        }
        // Three readings in all, the first one included, though onDone was called three times.
        assertEquals(3, spoken().stream().filter("Anna"::equals).count());
    }
}
