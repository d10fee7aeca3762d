/*
 * Tests the main screen GlowneMeni through the Host helpers: launch, answer the permission prompt,
 * tap its buttons, then read the results from the package manager, default shared preferences,
 * drawable backgrounds, notifications, started activities and dialogs. start() is the usual way
 * in; the tests for denied permissions and for no network call Host.launch and answerPermissions
 * themselves so they can change what comes before or after. Each helper reads application-wide
 * state, so a check sees every effect since the test began.
 */
package fr.cyrovio.dev.callernameandsmstalker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.widget.Button;

import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import fajne.settingsy.AppSettings;

import lanrevik.kto.dzwoni.RisiwerPolaczenia;
import soltario.esemesa.EsEmEsRisiwer;
import symelor.manager.ttsa.TestujSpikera;

@RunWith(RobolectricTestRunner.class)
public class GlowneMeniTest {

    @Before
    public void phone() {
        // With networks named, launching shows no no-internet dialog; the test for that dialog
        // passes false instead.
        Host.nameNetworks(true);
    }

    private static int state(Class<?> component) {
        // The receivers are switched by enabling or disabling their components, so the package
        // manager's setting is where a switch shows.
        return Host.app().getPackageManager().getComponentEnabledSetting(new ComponentName(Host.app(), component));
    }

    private static int image(Activity screen, int id) {
        // Compares a background by the drawable resource it was created from, so an image check is
        // a comparison of ids such as R.drawable.sms_on.
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static void click(int button) {
        // Acts on the newest dialog only; idling afterwards lets the click's effects, such as
        // finishing or starting an activity, happen before the asserts.
        Button b = ShadowAlertDialog.getLatestAlertDialog().getButton(button);
        b.performClick();
        Host.idle();
    }

    private static Activity start() throws Exception {
        Activity screen = Host.launch().get();
        // Permissions are granted straight after launch; the screen finishes when they are denied.
        Host.answerPermissions(true);
        return screen;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Host.app());
    }

    private static List<Notification> notifications() {
        return shadowOf(Host.app().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** The TTS check among what the screen started for a result (the host's permission request is one too). */
    private static ShadowActivity.IntentForResult ttsCheck(Activity screen) {
        ShadowActivity.IntentForResult started;
        // Each call removes the next queued activity-for-result, so this skips entries until the
        // TTS data check and returns null once the queue is empty, which is how the test sees that
        // no check was started.
        do {
            started = shadowOf(screen).getNextStartedActivityForResult();
        } while (started != null && !TextToSpeech.Engine.ACTION_CHECK_TTS_DATA.equals(started.intent.getAction()));
        return started;
    }

    @Test
    public void ttsCheckFailureLeadsToTheInstallerAndAPassToNothing() throws Exception {
        Activity screen = start();
        ShadowActivity.IntentForResult check = ttsCheck(screen);
        // The screen's result handling must use the same request code, 1234.
        assertEquals(1234, check.requestCode);

        // A passing voice-data check starts nothing, while a failing one starts the installer.
        shadowOf(screen).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        shadowOf(screen).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(Host.app()).getNextStartedActivity().getAction());

        // With ttspikerTTSCheck false, a fresh start queues no TTS check at all.
        prefs().edit().putBoolean("ttspikerTTSCheck", false).commit();
        assertNull(ttsCheck(start()));
    }

    /** Taps a switch's image button on, then off: the receiver, the saved key, the image and the notification follow. */
    private static void tapOnAndOff(int button, Class<?> receiver, String key, int onImage, int offImage) throws Exception {
        Activity screen = start();
        screen.findViewById(button).performClick();
        // One tap enables the receiver, saves its key as true, swaps the image and posts exactly
        // one notification.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(receiver));
        assertTrue(prefs().getBoolean(key, false));
        assertEquals(onImage, image(screen, button));
        assertEquals(1, notifications().size());

        // A second tap undoes each of those, down to removing the notification.
        screen.findViewById(button).performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(receiver));
        assertFalse(prefs().getBoolean(key, true));
        assertEquals(offImage, image(screen, button));
        assertEquals(0, notifications().size());
    }

    @Test
    public void smsButtonSwitchesTheReaderItsImageAndTheNotification() throws Exception {
        tapOnAndOff(R.id.imageBatonCzytanieSMS, EsEmEsRisiwer.class, "esemes", R.drawable.sms_on, R.drawable.sms_off);
    }

    @Test
    public void callerButtonSwitchesTheAnnouncerItsImageAndTheNotification() throws Exception {
        tapOnAndOff(R.id.imageBatonMowKtoDzwoni, RisiwerPolaczenia.class, "blablabla", R.drawable.call_on, R.drawable.call_off);
    }

    @Test
    public void notificationStaysWhileEitherSwitchIsOnAndOpensTheMainScreen() throws Exception {
        Activity screen = start();
        // SMS on, caller on, SMS off: the caller switch still holds the notification, and having
        // had both on never made a second one.
        screen.findViewById(R.id.tvSmsReaderSerwis).performClick();
        screen.findViewById(R.id.tvMowieKtoDzwoniSerwis).performClick();
        screen.findViewById(R.id.tvSmsReaderSerwis).performClick();
        assertEquals(1, notifications().size());
        // The notification's tap intent targets GlowneMeni with the launcher category.
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(GlowneMeni.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.hasCategory(Intent.CATEGORY_LAUNCHER));

        // Turning the last switch off removes the notification.
        screen.findViewById(R.id.tvMowieKtoDzwoniSerwis).performClick();
        assertEquals(0, notifications().size());

        // With czyNotyfikacja false, switching a reader on posts nothing.
        prefs().edit().putBoolean("czyNotyfikacja", false).commit();
        start().findViewById(R.id.tvSmsReaderSerwis).performClick();
        assertEquals(0, notifications().size());
    }

    @Test
    public void testAndSettingsButtonsOpenTheirScreens() throws Exception {
        Activity screen = start();
        screen.findViewById(R.id.imageBatonTestujSpikera).performClick();
        assertEquals(TestujSpikera.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.imageBatonUstawienia).performClick();
        assertEquals(AppSettings.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.imageBatonWyjscie).performClick();
        assertEquals("Do You want to exit app ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void startAppliesTheSavedSwitchesAndGoesOnWhenContactsAreGranted() throws Exception {
        // The switch state is saved before launch, so start() must apply it: the SMS receiver is
        // enabled and its image on, while the caller receiver, with no saved key, stays disabled.
        prefs().edit().putBoolean("esemes", true).commit();
        Activity screen = start();

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(EsEmEsRisiwer.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(RisiwerPolaczenia.class));
        assertEquals(R.drawable.sms_on, image(screen, R.id.imageBatonCzytanieSMS));
        assertEquals(R.drawable.call_off, image(screen, R.id.imageBatonMowKtoDzwoni));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void deniedContactsFinishTheScreen() throws Exception {
        Activity screen = Host.launch().get();
        Host.answerPermissions(false);
        // Denied contacts permission finishes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutInternetTheDialogTurnsWifiOnOrClosesTheApp() throws Exception {
        WifiManager wifi = Host.app().getSystemService(WifiManager.class);
        // Wifi off and no named networks together make the launch show the no-internet dialog.
        wifi.setWifiEnabled(false);
        Host.nameNetworks(false);

        Activity screen = Host.launch().get();
        Host.answerPermissions(true);
        assertEquals("No internet connection detected!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The positive button turns wifi on and keeps the screen open.
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(wifi.isWifiEnabled());
        assertFalse(screen.isFinishing());

        screen = Host.launch().get();
        Host.answerPermissions(true);
        // A second launch shows the dialog again; the negative button closes the screen.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void exitDialogQuitsStaysOrOpensTheStore() throws Exception {
        Activity screen = start();

        screen.findViewById(R.id.tvWyjscie).performClick();
        // The exit dialog is reopened before each button: negative keeps the screen, neutral opens
        // the store page, positive finishes.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.tvWyjscie).performClick();
        click(AlertDialog.BUTTON_NEUTRAL);
        Intent store = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=fr.cyrovio.dev.callernameandsmstalker", store.getDataString());

        screen.findViewById(R.id.tvWyjscie).performClick();
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }
}
