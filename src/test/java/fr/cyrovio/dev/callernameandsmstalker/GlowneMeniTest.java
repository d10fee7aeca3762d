package fr.cyrovio.dev.callernameandsmstalker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.widget.Button;

import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import lanrevik.kto.dzwoni.RisiwerPolaczenia;
import soltario.esemesa.EsEmEsRisiwer;

@RunWith(RobolectricTestRunner.class)
public class GlowneMeniTest {

    @Before
    public void phone() {
        Host.nameNetworks(true);
    }

    private static int state(Class<?> component) {
        return Host.app().getPackageManager().getComponentEnabledSetting(new ComponentName(Host.app(), component));
    }

    private static int image(Activity screen, int id) {
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static void click(int button) {
        Button b = ShadowAlertDialog.getLatestAlertDialog().getButton(button);
        b.performClick();
        Host.idle();
    }

    @Test
    public void startAppliesTheSavedSwitchesAndGoesOnWhenContactsAreGranted() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("esemes", true).commit();
        Activity screen = Host.launch().get();
        Host.answerPermissions(true);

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
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutInternetTheDialogTurnsWifiOnOrClosesTheApp() throws Exception {
        WifiManager wifi = Host.app().getSystemService(WifiManager.class);
        wifi.setWifiEnabled(false);
        Host.nameNetworks(false);

        Activity screen = Host.launch().get();
        Host.answerPermissions(true);
        assertEquals("No internet connection detected!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(wifi.isWifiEnabled());
        assertFalse(screen.isFinishing());

        screen = Host.launch().get();
        Host.answerPermissions(true);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void exitDialogQuitsStaysOrOpensTheStore() throws Exception {
        Activity screen = Host.launch().get();
        Host.answerPermissions(true);

        screen.findViewById(R.id.tvWyjscie).performClick();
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
