/*
 * Tests the promotion dialog OknoReklama, which fetches its offer from a PromoServerStandIn server
 * started before and stopped after each test, on a background thread. The main screen shows the
 * offer and its try button opens the offered link; don't-remind keeps the dialog away until the
 * server names another package, and a package already installed shows nothing. check() runs one
 * fetch to its end so each assertion sees what that one fetch left.
 */
package moje.reklamy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import soltario.esemesa.CzytajaceOkienko;
import stubs.PromoServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class OknoReklamaTest {
    private PromoServerStandIn promo;

    @Before
    public void server() throws Exception {
        Host.nameNetworks(true);
        promo = new PromoServerStandIn();
    }

    @After
    public void stop() {
        promo.stop();
    }

    /** Runs one promo check to its end and returns the newest dialog. */
    private static AlertDialog check(Activity screen) throws InterruptedException {
        OknoReklama okno = new OknoReklama(screen);
        ((Thread) ReflectionHelpers.getField(okno, "watekReklama")).join();
        Host.idle();
        // When no new dialog appears, the latest one is still the earlier one, which the
        // assertSame checks rely on.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void mainScreenShowsTheServersOfferAndTryOpensItsLink() throws Exception {
        Host.launch();
        Host.answerPermissions(true);
        // The main screen starts its own fetch, so the test polls up to 100 times 50 ms, about 5
        // seconds, for the dialog.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            Host.idle();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Try our new app", shadowOf(dialog).getTitle().toString());
        assertEquals("Our newest app is out: have a look at it!", shadowOf(dialog).getMessage().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        Intent link = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("market://details?id=com.example.promo.newapp", link.getDataString());
    }

    @Test
    public void dontRemindHoldsUntilANewPackageAndAnInstalledOneShowsNothing() throws Exception {
        Activity screen = Robolectric.buildActivity(CzytajaceOkienko.class).setup().get();
        AlertDialog first = check(screen);
        // The neutral button is don't-remind; the next check for the same package shows no new
        // dialog.
        first.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Host.idle();
        assertSame(first, check(screen));

        // A dialog naming a different package is shown again despite the earlier don't-remind.
        promo.setDialogXml("<dialog title='Try our new app' text='Again' dialog='true' package='com.example.promo.other'/>");
        AlertDialog again = check(screen);
        assertNotSame(first, again);

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.promo.other";
        // Once that package is installed, a check shows no new dialog.
        shadowOf(Host.app().getPackageManager()).installPackage(installed);
        assertSame(again, check(screen));
    }
}
