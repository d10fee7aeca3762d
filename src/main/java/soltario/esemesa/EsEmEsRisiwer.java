/*
 * Receives incoming SMS broadcasts, rebuilds the message body and sender number, and looks up the
 * sender's contact display name. A stored preference decides whether the reading window activity
 * is opened or SoltarioEsemesaSerwis is started, each with the same three extras. Fields carry
 * state between helper calls during onReceive. znajdzNazwePaczki runs first because the window
 * launch needs the package name. pobierzSzczegolyWiadomosci overwrites the sender and body once
 * for each PDU.
 */
package soltario.esemesa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

public class EsEmEsRisiwer extends BroadcastReceiver{
	private String otrzymanaWiadomosc;
	private String nazwaKlasy;
	private String nazwaPaczki;
	
	private boolean isWindowWithMessageShowOn;
	
	private String senderNum;
	private String contactName;
	private String numerTelefonu;
	
	final SmsManager smsManager = SmsManager.getDefault();
	
	private SharedPreferences receiverPrefs;
	
	private static final String SHOW_DIALOG_WHEN_MESSAGE_RECEIVED_KEY = "smsReaderShowDialogWhenMessageReceived";
	
	private static final String PHONE_NUMBER_KEY = "myPhone";
	private static final String MESSAGE_KEY = "myMessage";
	private static final String CONTACT_NAME_KEY = "myContacts";
	
	private static final String TAG = "SMS RECEIVER: ";	

	@Override
	public void onReceive(Context context, Intent intent) {
		znajdzNazwePaczki(context);
		Bundle paczka = intent.getExtras();

		if (paczka != null){
		    try{
		      // Each element is a raw PDU byte array. If the extra is missing, the loop throws and
		      // the catch below logs the failure, so nothing is launched.
		      Object[] pdus = (Object[]) paczka.get("pdus");
		      String czesciWiadomosci = "";
		      
		      // A message split into several parts comes as several PDUs: their texts are joined,
		      // and the window or service is launched once, for the whole message.
		      for(int i=0; i<pdus.length; i++){
		    	   SmsMessage sms = SmsMessage.createFromPdu((byte[])pdus[i]);
		    	   pobierzSzczegolyWiadomosci(sms);
		    	   // For example, parts "Hello " and "world" build "Hello world".
		    	   czesciWiadomosci += otrzymanaWiadomosc;
		      }//for loop
		      otrzymanaWiadomosc = czesciWiadomosci;
		      // senderNum holds the address taken from the last PDU read.
		      dopasujNazweKontaktuDoNumeru(context, senderNum);
		      
		      receiverPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		      // Defaults to true, so the window is shown unless the preference was saved as false.
		      isWindowWithMessageShowOn = receiverPrefs.getBoolean(SHOW_DIALOG_WHEN_MESSAGE_RECEIVED_KEY, true);
		      zdecydujCoOdpalic(isWindowWithMessageShowOn, context);
		    }
		    catch(Exception e){
		    	Log.e(TAG, "Message not read", e);
		    }
		}
	}

	private void zdecydujCoOdpalic(boolean co, Context context){
		if(co){
			odpalOkienkoDoCzytaniaWiadomosci(context);
		}
		else{
			// The extra keys match the ones SoltarioEsemesaSerwis reads back in
			// pobierzDaneOdRisiwera.
			Intent mSerwisowyIntent = new Intent(context, SoltarioEsemesaSerwis.class);
			mSerwisowyIntent.putExtra(MESSAGE_KEY, otrzymanaWiadomosc);
			mSerwisowyIntent.putExtra(CONTACT_NAME_KEY, contactName);
			mSerwisowyIntent.putExtra(PHONE_NUMBER_KEY, senderNum);
			context.startService(mSerwisowyIntent);
		}
	}
	
	private void odpalSymelorSerwis(){
	}
	
	private void dopasujNazweKontaktuDoNumeru (Context context, String numerTelefonu){

		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(numerTelefonu));
		Cursor c = context.getContentResolver().query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		try {
		     // With no matching contact, moveToFirst fails and getString throws. The empty catch
		     // then leaves contactName at its earlier value, which is null if it was never set.
		     c.moveToFirst();
		     contactName = c.getString(0);
		}
		catch(Exception e){}
		finally { 
		     c.close();
		}
		return;                       
	}
	
	private void znajdzNazwePaczki(Context context){
		nazwaPaczki = context.getPackageName();
		nazwaKlasy = nazwaPaczki+".CzytajaceOkienko";
	}
	
	private void pobierzSzczegolyWiadomosci(SmsMessage sms){
		numerTelefonu = sms.getDisplayOriginatingAddress();
   	    senderNum = numerTelefonu;
   	    otrzymanaWiadomosc = sms.getDisplayMessageBody();
	}
	
	private void odpalOkienkoDoCzytaniaWiadomosci(Context context){
		
		Intent mCzytajaceOkienko = new Intent();
		// nazwaPaczki must already be set by znajdzNazwePaczki.
		mCzytajaceOkienko.setClassName(nazwaPaczki, "soltario.esemesa.CzytajaceOkienko");
		// A receiver's context is not an activity, so starting one from it needs a new task.
		mCzytajaceOkienko.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// With an empty body the window still opens, but it gets no extras at all.
		if(!TextUtils.isEmpty(otrzymanaWiadomosc)){
			mCzytajaceOkienko.putExtra(MESSAGE_KEY, this.otrzymanaWiadomosc);
			mCzytajaceOkienko.putExtra(PHONE_NUMBER_KEY, senderNum);
			mCzytajaceOkienko.putExtra(CONTACT_NAME_KEY, contactName);
		}
		context.startActivity(mCzytajaceOkienko);
	}

}
