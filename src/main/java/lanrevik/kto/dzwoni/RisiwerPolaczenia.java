package lanrevik.kto.dzwoni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class RisiwerPolaczenia extends BroadcastReceiver {
    final static private String FOUND_CONTACT_KEY = "receivermycall";
    final static private String IS_CALLER_IN_CONTACTS_KEY = "sialalalal";
    final static private String LOG = "MyCallReceiver: ";
    private String dzwoniacyNumer;
    private KalingInformejszyns daneDzwoniacego;

    public void onReceive(Context context, Intent intent) {

        // Each phone state broadcast either starts or stops SymelorSerwis, so the service runs
        // from ringing until the call is answered or ends.
        if (intent.getStringExtra(TelephonyManager.EXTRA_STATE)
                .equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            dzwoniacyNumer = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            // Hidden callers, and the ringing broadcast sent without the number, have none.
            if (dzwoniacyNumer == null) dzwoniacyNumer = "";

            // dane dzwoniacego sa przekazywane do serwisu
            daneDzwoniacego = new KalingInformejszyns(dzwoniacyNumer, false);
            // This lookup must run before the extras below, which read the name and contact flag
            // from daneDzwoniacego.
            daneDzwoniacego.getContacts(context, dzwoniacyNumer, daneDzwoniacego);


            Intent service = new Intent(context, SymelorSerwis.class);
            service.putExtra(FOUND_CONTACT_KEY, daneDzwoniacego.getNazwaDzwoniacego());
            service.putExtra(IS_CALLER_IN_CONTACTS_KEY, daneDzwoniacego.isCzyNumerJestNaLiscieKontaktow());
            context.startService(service);
        } else if (intent.getStringExtra(TelephonyManager.EXTRA_STATE)
                .equals(TelephonyManager.EXTRA_STATE_IDLE) || intent.getStringExtra(TelephonyManager.EXTRA_STATE)
                .equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
            // Answering (offhook) and ending (idle) both stop the service.
            Intent service = new Intent(context, SymelorSerwis.class);
            context.stopService(service);
        }
    }

}
