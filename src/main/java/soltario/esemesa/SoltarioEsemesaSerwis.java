package soltario.esemesa;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Started by EsEmEsRisiwer with the message extras; speaks the SMS aloud with TextToSpeech and
 * stops itself after the message utterance finishes.
 */
public class SoltarioEsemesaSerwis extends Service implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {

	private TextToSpeech mojSupcioTTS;
	
	private String wiadomosc;
	private String numerFona;
	private String nazwaKontaktu;

	private int spikerSpeed, spikerPitch, przerwaPrzedCzytaniem;
	private String ustawionyPrzezUseraJezyk;

	private int poziomGlosnosciSpikera;

	private AudioManager audioManager;

	private HashMap<String, String> parametryWiadomosci;

	private boolean isAutoReadOn = true;
	private boolean isCallerReadOn = false;

	private boolean czyTTSGotowy;
	private int doPrzeczytania;
	private final Timer czasomierz = new Timer();
	
	private static final String TAG = "SMS READER: ";
    
    private SharedPreferences mySpikerPrefs;
	
	private static final String PHONE_NUMBER_KLUCZ = "myPhone";
	private static final String MESSAGE_KLUCZ = "myMessage";
	private static final String CONTACT_NAME_KLUCZ = "myContacts";
	
	private static final String AUTO_READ_KLUCZ = "czytanieWiadomosciAutoRead";
	private static final String SENDER_READ_KLUCZ = "czytanieWiadomosciSendeRead";
	private static final String SPIKER_LANGUAGE_KLUCZ = "ttspikerLangi";
	private static final String SPIKER_PITCH_KLUCZ = "ttspikerPitch";
	private static final String SPIKER_VOLUME_KLUCZ = "ttspikerVolume";
	private static final String SPIKER_SPEED_KLUCZ = "ttspikerSpeed";
	private static final String AUTOREAD_DELAY_KLUCZ = "czytanieWiadomosciReadDelay";
	
	private static final String ID_WYPOWIEDZI_WIADOMOSCI = "blablabla";
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		pobierzDaneOdRisiwera(intent);
		// A message that comes while the engine is already up is read now; the first one waits
		// for onInit.
		if (czyTTSGotowy) onInit(TextToSpeech.SUCCESS);
		// After its process is killed, the service gets the messages it had not finished again.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onCreate() {
		// TTS setup is asynchronous, so speaking starts from onInit, never from here.
		mojSupcioTTS = new TextToSpeech(this, this);
		parametryWiadomosci = new HashMap<String, String>();
		// The utterance plays on STREAM_MUSIC, the same stream whose volume skalujGlosnoscCzytania
		// sets, so the saved volume reaches the speech.
		parametryWiadomosci.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
		// Only utterances carrying this id report to onUtteranceCompleted; that report is what
		// ends the service.
		parametryWiadomosci.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, ID_WYPOWIEDZI_WIADOMOSCI);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Preferences must be loaded before the volume is scaled and before onInit reads language,
		// delay and read flags.
		wczytajUstawieniaZPreferencji();

		skalujGlosnoscCzytania();

		super.onCreate();
	}

	private void skalujGlosnoscCzytania() {
		poziomGlosnosciSpikera = przeskalujPoziomGlosnosci(poziomGlosnosciSpikera);
		// Flags 0 changes the volume without showing any system UI.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, poziomGlosnosciSpikera, 0);
	}

	private void pobierzDaneOdRisiwera(Intent intent) {
		Bundle b = intent.getExtras();
		if (b != null) {
			numerFona = b.getString(PHONE_NUMBER_KLUCZ);
			wiadomosc = b.getString(MESSAGE_KLUCZ);
			nazwaKontaktu = b.getString(CONTACT_NAME_KLUCZ);
		}
	}

	/**
	 * QUEUE_ADD puts the name after a message still being read, then the 900 ms pause and the
	 * message are appended. Only the message carries the utterance id, so the service stops after
	 * the whole sequence and not after the name.
	 */
	private void gadajRazemZNazwaKontaktu(String nazwaKontaktu, String wiadomosc, HashMap<String, String> parametry) {
		mojSupcioTTS.setSpeechRate(spikerSpeed);
		mojSupcioTTS.setPitch(spikerPitch);
		mojSupcioTTS.speak(nazwaKontaktu, TextToSpeech.QUEUE_ADD, null);
		mojSupcioTTS.playSilence(900, TextToSpeech.QUEUE_ADD, null);
		mojSupcioTTS.speak(wiadomosc, TextToSpeech.QUEUE_ADD, parametry);
	}

	private void gadajBezNazwyKontaktu(String wiadomosciePrzychodzace, HashMap<String, String> parametry) {
		mojSupcioTTS.setSpeechRate(spikerSpeed);
		mojSupcioTTS.setPitch(spikerPitch);
		mojSupcioTTS.speak(wiadomosciePrzychodzace, TextToSpeech.QUEUE_ADD, parametry);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {
		// Utterances without the id, such as the contact name, do not stop the service; it stops
		// when the last message it was given has been read.
		if(utteranceId.equals(ID_WYPOWIEDZI_WIADOMOSCI) && --doPrzeczytania == 0){
			stopSelf();
		}
	}
	
	@Override
	public void onInit(int status) {
		// Nothing is spoken if the engine fails to start or the chosen language is missing or
		// unsupported.
		if (status == TextToSpeech.SUCCESS) {
			czyTTSGotowy = true;
			int powodzenieUstawieniaJezyka = ustawOdpowiedniJezykZSettingsow();
			if ((powodzenieUstawieniaJezyka != TextToSpeech.LANG_NOT_SUPPORTED)
					&& (powodzenieUstawieniaJezyka != TextToSpeech.LANG_MISSING_DATA)) {
				mojSupcioTTS.setOnUtteranceCompletedListener(this);
				// Nothing is spoken when the message is empty or auto read is switched off.
				if(!TextUtils.isEmpty(wiadomosc) && isAutoReadOn){
					doPrzeczytania++;
					// The task reads this message even if another one comes before it runs.
					final String nazwa = nazwaKontaktu, tresc = wiadomosc;
					if(isCallerReadOn){
						// przerwaPrzedCzytaniem is the delay in milliseconds; 0 schedules the
						// speech immediately on the timer thread.
						czasomierz.schedule(new TimerTask() {
			    			@SuppressWarnings("deprecation")
							public void run() {gadajRazemZNazwaKontaktu(nazwa, tresc, parametryWiadomosci);}}, przerwaPrzedCzytaniem);
					}
					else{
						czasomierz.schedule(new TimerTask() {
			    			@SuppressWarnings("deprecation")
							public void run() {gadajBezNazwyKontaktu(tresc, parametryWiadomosci);}}, przerwaPrzedCzytaniem);
					}
				}
			}
		}
		// With nothing to read, no utterance completes to stop the service, so it stops here.
		if (doPrzeczytania == 0) stopSelf();
	}

	/**
	 * Maps the stored language code to a Locale and returns the setLanguage result; any unknown
	 * code falls back to the device default.
	 */
	private int ustawOdpowiedniJezykZSettingsow() {
        
        //domyslny
        if (ustawionyPrzezUseraJezyk.equals("def")){
        	return mojSupcioTTS.setLanguage(Locale.getDefault());
        }	
        //niemcy
        if (ustawionyPrzezUseraJezyk.equals("ger")){
        	return mojSupcioTTS.setLanguage(Locale.GERMANY);
        }
    	//anglia uk
        if (ustawionyPrzezUseraJezyk.equals("enguk")){
        	return mojSupcioTTS.setLanguage(Locale.UK);
        }
        //anglia us
        if (ustawionyPrzezUseraJezyk.equals("engus")){
        	return mojSupcioTTS.setLanguage(new Locale("en", "US"));
        }
        //hiszpania
        if (ustawionyPrzezUseraJezyk.equals("spa")){
        	return mojSupcioTTS.setLanguage(new Locale("es", "ES"));
        }
      //francja
        if (ustawionyPrzezUseraJezyk.equals("fra")){
        	return mojSupcioTTS.setLanguage(Locale.FRANCE);
        }
      //wlochy
        if (ustawionyPrzezUseraJezyk.equals("ita")){
        	return mojSupcioTTS.setLanguage(Locale.ITALY);
        }
      //holandia
        if (ustawionyPrzezUseraJezyk.equals("dutch")){
        	return mojSupcioTTS.setLanguage(new Locale("nl", "NL"));
        }
      //polska
        if (ustawionyPrzezUseraJezyk.equals("pol")){
        	return mojSupcioTTS.setLanguage(new Locale("pl", "PL"));
        }
      //portugalia
        if (ustawionyPrzezUseraJezyk.equals("port")){
        	return mojSupcioTTS.setLanguage(new Locale("pt", "PT"));
        }
      //indie
        if (ustawionyPrzezUseraJezyk.equals("hindi")){
        	return mojSupcioTTS.setLanguage(new Locale("hi", "IN"));
        }else{
        	return mojSupcioTTS.setLanguage(Locale.getDefault());
        }
        
	}
	
	private void wczytajUstawieniaZPreferencji(){
		mySpikerPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		isAutoReadOn = mySpikerPrefs.getBoolean(AUTO_READ_KLUCZ, true);
        isCallerReadOn = mySpikerPrefs.getBoolean(SENDER_READ_KLUCZ, false);
        
        // Stored as 10 more than the factor, as the speaker test reads them; the default is 1.
        spikerPitch = mySpikerPrefs.getInt(SPIKER_PITCH_KLUCZ, 11) - 10;
        spikerSpeed = mySpikerPrefs.getInt(SPIKER_SPEED_KLUCZ, 11) - 10;
        poziomGlosnosciSpikera = mySpikerPrefs.getInt(SPIKER_VOLUME_KLUCZ, 15);
        // The delay is stored as a string; a non-numeric value makes parseInt throw
        // NumberFormatException during onCreate.
        przerwaPrzedCzytaniem = Integer.parseInt(mySpikerPrefs.getString(AUTOREAD_DELAY_KLUCZ, "0"));
        ustawionyPrzezUseraJezyk = mySpikerPrefs.getString(SPIKER_LANGUAGE_KLUCZ, "def");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the TTS engine and the timer thread once the service is destroyed.
		mojSupcioTTS.shutdown();
		czasomierz.cancel();
	}
	
	/**
	 * Rounds a volume up to the next multiple of 3 within 0 to 15, for example 7 becomes 9 and 13
	 * becomes 15; 0 stays 0. Values below 0 or above 15 are returned unchanged.
	 */
	private int przeskalujPoziomGlosnosci(int poziomDoUstawienia){
		if(poziomDoUstawienia ==0) poziomDoUstawienia = 0;
					else if(poziomDoUstawienia >0 && poziomDoUstawienia <=3) poziomDoUstawienia = 3;
						else if(poziomDoUstawienia >3 && poziomDoUstawienia <=6) poziomDoUstawienia = 6;
							else if(poziomDoUstawienia >6 && poziomDoUstawienia <=9) poziomDoUstawienia = 9;
								else if(poziomDoUstawienia >9 && poziomDoUstawienia <=12) poziomDoUstawienia = 12;
									else if(poziomDoUstawienia >12 && poziomDoUstawienia <=15) poziomDoUstawienia = 15;
		
		return poziomDoUstawienia;
	}

}
