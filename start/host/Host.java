package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.ContactsContract;

import com.karumi.dexter.DexterActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import stubs.ContactsStandIn;

/**
 * Plays the host's part for the start and the tests: the launcher, the user's answer to the
 * permission request, system broadcasts, the phone's networks and its contacts database.
 */
public final class Host {

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Robolectric's NetworkInfo has no type name, so the host names its networks WIFI and MOBILE. */
    @SuppressWarnings("deprecation")
    public static void nameNetworks(boolean connected) {
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            shadowOf(connectivity).setNetworkInfo(type, info);
        }
    }

    public static ContactsStandIn contacts() {
        return Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
    }

    /** Opens the main screen as the launcher does, from the manifest's launcher entry. */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> launch() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        try {
            Class<Activity> screen = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
            return Robolectric.buildActivity(screen, launch).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The user's answer in DexterActivity, which the host opens from the intent the app sent:
     * grants or denies what it asks for. Once granted, Dexter opens it no more.
     */
    public static void answerPermissions(boolean grant) {
        Intent sent;
        do {
            sent = shadowOf(app()).getNextStartedActivity();
        } while (sent != null && !new ComponentName(app(), DexterActivity.class).equals(sent.getComponent()));
        if (sent == null) {
            idle();
            return;
        }
        ActivityController<DexterActivity> dexter = Robolectric.buildActivity(DexterActivity.class, sent).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter.get()).getLastRequestedPermission();
        if (request != null) {
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (grant) {
                shadowOf(app()).grantPermissions(request.requestedPermissions);
            }
            dexter.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            // the system's permission screen, which this answer stands for
            shadowOf(app()).getNextStartedActivity();
        }
        dexter.pause().stop().destroy();
        idle();
    }

    /**
     * Sends a system broadcast as Android does: to the receivers that are enabled now, each a new
     * object of its class (Robolectric alone hands every broadcast to one object per receiver).
     */
    public static void broadcast(Intent intent) {
        for (ResolveInfo receiver : app().getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                BroadcastReceiver fresh = (BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance();
                fresh.onReceive(app(), new Intent(intent).setClassName(receiver.activityInfo.packageName, receiver.activityInfo.name));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
