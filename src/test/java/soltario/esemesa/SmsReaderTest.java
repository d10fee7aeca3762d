/*
 * Tests the SMS reader end to end from raw PDUs handed over in an SMS_RECEIVED broadcast. With the
 * reader switched on, a message opens CzytajaceOkienko with the sender and the joined text, and
 * that window starts SoltarioEsemesaSerwis; with the window turned off, the service is started
 * directly. The service is run with a ready TTS engine and checked for what it speaks, the
 * language and pitch it sets, and when it stops itself. Settings are written into default shared
 * preferences before each broadcast.
 */
package soltario.esemesa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import fr.cyrovio.dev.callernameandsmstalker.R;

import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SmsReaderTest {

    @Before
    public void phone() {
        Host.nameNetworks(true);
        // Anna's number is the usual sender; +15551234567 is no contact, so its window shows the
        // number.
        Host.contacts().addContact("Anna", "+48600100200");
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Host.app());
    }

    /** GSM SMS-DELIVER PDUs with UCS-2 bodies, one a part, as the radio hands them to Android. */
    private static void sms(String from, String... parts) {
        // One PDU per part, all in a single broadcast, so the receiver has to join them, as with
        // See you and at six.
        Object[] pdus = new Object[parts.length];
        for (int part = 0; part < parts.length; part++) {
            pdus[part] = pdu(from, parts[part]);
        }
        Host.broadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus).putExtra("format", "3gpp"));
    }

    private static byte[] pdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The length byte counts digits, not bytes: +48600100200 gives 11.
        String digits = from.replace("+", "");
        pdu.write(0x00);
        pdu.write(0x04);
        pdu.write(digits.length());
        // The address type byte depends on whether the number starts with a plus.
        pdu.write(from.startsWith("+") ? 0x91 : 0x81);
        // Digits are written two to a byte with each pair swapped and an F padding an odd count:
        // 48600100200 becomes 48600100200F, and its first pair 48 is written as 0x84.
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
        pdu.write(0x00);
        pdu.write(0x08);
        pdu.writeBytes(new byte[] {0x62, 0x21, 0x71, 0x21, 0x00, 0x00, 0x00});
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // One byte holds the body length in octets: UTF-16BE takes two per character, so Call me
        // gives 14.
        pdu.write(body.length);
        pdu.writeBytes(body);
        return pdu.toByteArray();
    }

    /** Runs the service the app started, as Android would, with the TTS engine ready. */
    private static ServiceController<SoltarioEsemesaSerwis> serviceStarted() {
        // Takes the service intent the app started, checks its class, then runs it with a
        // successful engine init.
        Intent started = shadowOf(Host.app()).getNextStartedService();
        assertEquals(SoltarioEsemesaSerwis.class.getName(), started.getComponent().getClassName());
        ServiceController<SoltarioEsemesaSerwis> service = Robolectric.buildService(SoltarioEsemesaSerwis.class, started).create().startCommand(0, 1);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return service;
    }

    /** What the engine was asked to say; the service speaks from a timer thread. */
    private static List<String> spoken(int atLeast) throws InterruptedException {
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The service speaks from a timer thread, so this polls up to 100 times 20 ms; spoken(0)
        // returns at once and shows only what was said by then.
        for (int i = 0; i < 100 && tts.getSpokenTextList().size() < atLeast; i++) {
            Thread.sleep(20);
        }
        return tts.getSpokenTextList();
    }

    private static Activity window(Intent intent) {
        return Robolectric.buildActivity(CzytajaceOkienko.class, intent).setup().get();
    }

    private static String text(Activity window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    @Test
    public void smsFromAContactIsShownInTheWindowAndSpoken() throws Exception {
        Activity screen = Host.launch().get();
        Host.answerPermissions(true);
        sms("+48600100200", "See you at six");
        // With the reader switch off, a message opens no window.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());

        screen.findViewById(R.id.tvSmsReaderSerwis).performClick();
        sms("+48600100200", "See you ", "at six");

        Activity window = window(shadowOf(Host.app()).getNextStartedActivity());
        // A two-part message opens exactly one window.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertEquals("Anna", text(window, R.id.tvNadawca));
        assertEquals("See you at six", text(window, R.id.tvWiadomosc));
        ServiceController<SoltarioEsemesaSerwis> service = serviceStarted();
        assertEquals(List.of("See you at six"), spoken(1));

        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getUtteranceProgressListener().onDone("blablabla");
        // One finished utterance after a single message makes the service stop itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void smsFromAnUnknownNumberAfterAContactShowsTheNumberAndAnEmptyWindowSpeaksNothing() {
        sms("+48600100200", "See you at six");
        Activity window = window(shadowOf(Host.app()).getNextStartedActivity());
        assertEquals("Anna", text(window, R.id.tvNadawca));
        // Removes the service the first message started, so the next check sees only the second
        // message's.
        shadowOf(Host.app()).getNextStartedService();

        sms("+15551234567", "Hi");
        window = window(shadowOf(Host.app()).getNextStartedActivity());
        assertEquals("+15551234567", text(window, R.id.tvNadawca));
        assertEquals(SoltarioEsemesaSerwis.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());

        // A window opened without extras shows empty fields and starts no service.
        window = window(new Intent(Host.app(), CzytajaceOkienko.class));
        assertEquals("", text(window, R.id.tvNadawca));
        assertEquals("", text(window, R.id.tvWiadomosc));
        assertNull(shadowOf(Host.app()).getNextStartedService());
    }

    @Test
    public void withTheWindowOffTheServiceReadsTheSenderFirstAndEachMessageBeforeStopping() throws Exception {
        // The window off means the service is started directly; the sender is read before the
        // message, in Dutch, with pitch 12.
        prefs().edit().putBoolean("smsReaderShowDialogWhenMessageReceived", false).putBoolean("czytanieWiadomosciSendeRead", true)
                .putString("ttspikerLangi", "dutch").putInt("ttspikerPitch", 12).commit();
        ShadowTextToSpeech.addLanguageAvailability(new Locale("nl", "NL"));
        sms("+48600100200", "Call me");
        ServiceController<SoltarioEsemesaSerwis> service = serviceStarted();
        assertEquals(List.of("Anna", "Call me"), spoken(2));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals(new Locale("nl", "NL"), shadowOf(tts).getCurrentLanguage());
        // The saved pitch 12 reaches the engine's params as 200.
        assertEquals(200, ((Bundle) ReflectionHelpers.getField(tts, "mParams")).getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));

        // a second message while the first is still being read
        Intent bye = new Intent(Host.app(), SoltarioEsemesaSerwis.class).putExtra("myMessage", "Bye").putExtra("myContacts", "Anna");
        // A second message while the first is read returns START_REDELIVER_INTENT and is read
        // after it.
        assertEquals(Service.START_REDELIVER_INTENT, service.get().onStartCommand(bye, 0, 2));
        assertEquals(List.of("Anna", "Call me", "Anna", "Bye"), spoken(4));
        // One onDone per queued message: the service keeps running after the first and stops
        // itself after the second.
        shadowOf(tts).getUtteranceProgressListener().onDone("blablabla");
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        shadowOf(tts).getUtteranceProgressListener().onDone("blablabla");
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void serviceSpeaksNothingWithAutoReadOffOrAnEmptyMessage() throws Exception {
        // With czytanieWiadomosciAutoRead false, the service starts but speaks nothing.
        prefs().edit().putBoolean("smsReaderShowDialogWhenMessageReceived", false).putBoolean("czytanieWiadomosciAutoRead", false).commit();
        sms("+48600100200", "Call me");
        serviceStarted();
        assertEquals(List.of(), spoken(0));

        prefs().edit().putBoolean("czytanieWiadomosciAutoRead", true).commit();
        // With auto read back on, an empty message is still not spoken.
        Host.app().startService(new Intent(Host.app(), SoltarioEsemesaSerwis.class).putExtra("myMessage", ""));
        serviceStarted();
        assertEquals(List.of(), spoken(0));
    }
}
