/*
 * An Android service that announces an incoming caller by text-to-speech on the alarm stream.
 * onCreate starts the engine and raises the alarm volume to its maximum. onStartCommand takes the
 * caller text and the contact flag from the intent extras and loads the user's settings. When the
 * engine reports ready in onInit, it sets the language and picks the words (custom text for
 * unknown numbers, prefix, suffix or the name alone). It then speaks now or after a Handler delay,
 * switching a vibrate or silent ringer to normal first when allowed. Completion callbacks queue
 * repeats up to the set count, and onDestroy stops the engine, cancels any pending delay and
 * restores the ringer mode and alarm volume.
 */
package lanrevik.kto.dzwoni;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class SymelorSerwis extends Service implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {

	private static final String LOG = "MySpeakerService: ";
	/**
	 * Number of finished announcements; 0 means the first one has not been spoken yet, which lets
	 * oglaszajKtoDzwoni and oglaszajKtoDzwoniZDodatkami speak unconditionally.
	 */
	private int speakCounter = 0;
	
	private static final String NORMAL_MODE_SPEAKING_KLUCZ = "talkingCallerNormalMode";
	private static final String SILENT_MODE_SPEAKING_KLUCZ = "talkingCallerSilentMode";
	private static final String VIBRATE_MODE_SPEAKING_KLUCZ = "talkingCallerVibrateMode";
	private static final String SPEAK_CALLER_NAME_DELAY_KLUCZ = "talkingCallerDelayBeforeSpeakingCallerName";
	private static final String SPEAK_CALLER_NAME_DELAY_VALUE_KLUCZ = "talkingCallerSpeakDelay";
	private static final String REPEATABLE_SPEAKING_KLUCZ = "talkingCallerRepeatableSpeak";
	private static final String SPEAK_REPEAT_AMOUNT_KLUCZ = "talkingCallerSpeakTimes";
	
	private static final String IS_CALLER_IN_CONTACTS_KLUCZ = "sialalalal";
	private static final String PREFIX_TEXT_KLUCZ = "talkingCallerTextBeforeSpeakCallerId";
	private static final String DELAY_TIME_BETWEEN_SPEAKS_KLUCZ = "talkingCallerSpeakDelayTime";
	private static final String SUFFIX_TEXT_KLUCZ = "talkingCallerTextAfterSpeakCallerId";
	
	private static final String TTS_LANGUAGE_KLUCZ = "ttsLanguages";
	private static final String TTS_PITCH_KLUCZ = "ttsPitch";
	private static final String TTS_SPEED_KLUCZ = "ttsSpeed";
	
	private static final String IS_SUFFIX_ENABLED_KLUCZ = "talkingCallerSpeakAfterCallerIdEnabled";
	private static final String IS_PREFIX_ENABLED_KLUCZ = "talkingCallerSpeakBeforeCallerIdEnabled";
	
	
	private static final String UNKNOWN_CONTACT_SPEAKIG_ENABLED_KLUCZ = "talkingCallerUnknownNumber";
	private static final String UNKNOWN_CONTACT_TEXT_BEFORE_SPEECHING_ENABLED_KLUCZ = "talkingCallerCustomTextBeforeSpeakingUnknownNumberEnabled";
	private static final String UNKNOWN_CONTACT_CUSTOM_TEXT_BEFORE_SPEECH_KLUCZ = "talkingCallerTextBeforeUnknownSpeakCallerId";
	
	/**
	 * Intent extra holding the text to speak, either a contact name or a formatted number.
	 */
	private static final String FOUND_CONTACT_KEY = "receivermycall";

	private TextToSpeech mojKozackiKalerNejmSpiker; 
	/**
	 * Last ringer code from sprawdzTrybDzwonka: 10 vibrate, 20 silent, 30 normal.
	 * przywrocPoziomDzwonka reads it to put the ringer back.
	 */
	private int jakiTrybDzwonka;
	private String kodUstawionegoJezykaPrzezUsera;
	private AudioManager audioManager;
	private SharedPreferences ustawieniaUseraZPreferencji;
	private String nazwaDzwoniacego;

	/**
	 * Engine parameters: output stream and utterance id. They are attached only to the last queued
	 * silence of an announcement.
	 */
	private HashMap<String, String> parametryMowienia;

	private boolean isWlasnyTekstGdyNieznanyNumerDzwoni;
	private boolean isMowienieNieznanegoNumeru;
	private boolean isMowieniePrefiksu;
	private boolean isMowienieSufiksu;

	/**
	 * Copy of the ringer code taken in onInit; the announcement methods compare it with 30, 10 and
	 * 20 to choose a branch.
	 */
	private int trybDzwonka;

	private String sufiksPrzemowienia;
	private String prefiksPrzemowienia;

	private boolean isPowtarzaniePrzemowienia;
	private int iloscPowtorzenPrzemowienia;
	private boolean isMowienieWTrybieWibracji;
	private boolean isMowienieWTrybieCichym;
	private boolean isMowienieWTrybieNormalnym;
	private boolean isPrzerwaPrzedMowieniem;
	private int przerwaPrzedMowieniem;
	private String gadkaPrzedNieznanymNumerem;
	private int przerwaMiedzyPrzemowieniami;
	/**
	 * Set to true at the first completed announcement and never cleared here, so once repeating is
	 * enabled it lets every later repeat through.
	 */
	private boolean isSpikerSkonczylMowic;
	private boolean isNumerJestWKontaktach;

	private String glownyTekst;
	private String tekstPrzed;
	private String tekstPo;
	private Handler handleDoSpikera;
	private Runnable runnableDoSpikera;


	private int spikerPitch;
	private int spikerSpeed;
	/**
	 * Alarm stream volume saved in onCreate before it is raised, restored when the service closes.
	 */
	private int poziomAlarmuPrzedMowieniem;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A missing boolean extra reads as false, so the caller is then treated as not in
		// contacts.
		nazwaDzwoniacego = intent.getExtras().getString(FOUND_CONTACT_KEY);
		isNumerJestWKontaktach = intent.getExtras().getBoolean(IS_CALLER_IN_CONTACTS_KLUCZ);

		// Settings must be loaded here because onInit, which arrives asynchronously, reads the
		// fields they fill.
		loadPreferencesFromSettings();
		
		//sprawdz jaki tryb dzwonka (wibracja, dzwonek itp) ustawiony jest na starcie
		sprawdzTrybDzwonka();
		
		// Not restarted after its process is killed: a restart has no intent and so no caller.
		return START_NOT_STICKY;
	}

	@Override
	public void onCreate() {

		// Passing this as listener makes the engine call onInit once it is ready; nothing can be
		// spoken before then.
		mojKozackiKalerNejmSpiker = new TextToSpeech(this, this);
		parametryMowienia = new HashMap<String, String>();

		audioManager =  (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		// Sets the alarm stream, which the announcement plays on, to its maximum once, when the
		// service is created; onDestroy puts back the level it had.
		int maxPoziomAlarmu = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
		poziomAlarmuPrzedMowieniem = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, maxPoziomAlarmu, 0);

		super.onCreate();
	}

	/**
	 * Maps the current ringer mode to the internal codes. If no case matches, the value stays
	 * -345, which matches no branch in the announcement methods and no restore in
	 * przywrocPoziomDzwonka.
	 */
	private int sprawdzTrybDzwonka(){
		jakiTrybDzwonka = -345;
        switch(audioManager.getRingerMode()){
            case AudioManager.RINGER_MODE_SILENT:
            	jakiTrybDzwonka = 20;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
            	jakiTrybDzwonka = 30;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
            	jakiTrybDzwonka = 10;
                break;
        }
        
        return jakiTrybDzwonka;
	}

	/**
	 * List settings are stored as strings and parsed with Integer.parseInt, so a non-numeric
	 * stored value throws NumberFormatException. Pitch and speed are read as ints.
	 */
	private void loadPreferencesFromSettings() {

		ustawieniaUseraZPreferencji = PreferenceManager.getDefaultSharedPreferences(this);

		isPrzerwaPrzedMowieniem = ustawieniaUseraZPreferencji.getBoolean(SPEAK_CALLER_NAME_DELAY_KLUCZ, false);
		// Delay in milliseconds before the first announcement; it is used only when
		// isPrzerwaPrzedMowieniem is true.
		przerwaPrzedMowieniem = Integer.parseInt(ustawieniaUseraZPreferencji.getString(SPEAK_CALLER_NAME_DELAY_VALUE_KLUCZ, "0"));
		kodUstawionegoJezykaPrzezUsera = ustawieniaUseraZPreferencji.getString(TTS_LANGUAGE_KLUCZ, "def"); //kod domyslnego jezyka. Uzywany przy wymowie np numerow telefonicznych
		
		isMowienieNieznanegoNumeru = ustawieniaUseraZPreferencji.getBoolean(UNKNOWN_CONTACT_SPEAKIG_ENABLED_KLUCZ, true); //sprawdz czy ma oglaszac nieznane numery czy nie
		isWlasnyTekstGdyNieznanyNumerDzwoni = ustawieniaUseraZPreferencji.getBoolean(UNKNOWN_CONTACT_TEXT_BEFORE_SPEECHING_ENABLED_KLUCZ, false);
		gadkaPrzedNieznanymNumerem = ustawieniaUseraZPreferencji.getString(UNKNOWN_CONTACT_CUSTOM_TEXT_BEFORE_SPEECH_KLUCZ, "");

		isMowienieWTrybieNormalnym = ustawieniaUseraZPreferencji.getBoolean(NORMAL_MODE_SPEAKING_KLUCZ, true);
		isMowienieWTrybieCichym = ustawieniaUseraZPreferencji.getBoolean(SILENT_MODE_SPEAKING_KLUCZ, true);
		isMowienieWTrybieWibracji = ustawieniaUseraZPreferencji.getBoolean(VIBRATE_MODE_SPEAKING_KLUCZ, true);

		isPowtarzaniePrzemowienia = ustawieniaUseraZPreferencji.getBoolean(REPEATABLE_SPEAKING_KLUCZ, false);

		// Total number of announcements. The default 1 means onUtteranceCompleted never queues a
		// repeat, because speakCounter < 0 is false.
		iloscPowtorzenPrzemowienia = Integer.parseInt(ustawieniaUseraZPreferencji.getString(SPEAK_REPEAT_AMOUNT_KLUCZ, "1"));

		isMowienieSufiksu = ustawieniaUseraZPreferencji.getBoolean(IS_SUFFIX_ENABLED_KLUCZ, false);
		isMowieniePrefiksu = ustawieniaUseraZPreferencji.getBoolean(IS_PREFIX_ENABLED_KLUCZ, false);

		sufiksPrzemowienia = ustawieniaUseraZPreferencji.getString(SUFFIX_TEXT_KLUCZ, "");
		prefiksPrzemowienia = ustawieniaUseraZPreferencji.getString(PREFIX_TEXT_KLUCZ, "");
		// Silence in milliseconds queued after each of the three parts of an announcement; the
		// default is 530.
		przerwaMiedzyPrzemowieniami = Integer.parseInt(ustawieniaUseraZPreferencji.getString(DELAY_TIME_BETWEEN_SPEAKS_KLUCZ, "530"));
		
		spikerPitch = ustawieniaUseraZPreferencji.getInt(TTS_PITCH_KLUCZ, 1);
		spikerSpeed = ustawieniaUseraZPreferencji.getInt(TTS_SPEED_KLUCZ, 1);

	}
	
    /**
     * Order matters: the engine stops first. The pending delayed runnable is then removed so it
     * cannot reach the shut-down engine, and the ringer mode and alarm volume are restored last.
     */
    private void operacjePrzyZamknieciuSerwisu() {
	        
        	ubijMojegoTeTeEsa();
            ubijHandlery();
            przywrocPoziomDzwonka();
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, poziomAlarmuPrzedMowieniem, 0);
                 
    }


    /**
     * Only the most recently assigned runnable is removed. The handler stays null when no delay
     * was configured, so nothing is done then.
     */
    private void ubijHandlery() {
    	if(handleDoSpikera != null)
    	{
      	  	handleDoSpikera.removeCallbacks(runnableDoSpikera);
    	}
	}

    private void ubijMojegoTeTeEsa() {
        // Stop to be sure 
        if(mojKozackiKalerNejmSpiker != null) {
        	mojKozackiKalerNejmSpiker.stop();
        	mojKozackiKalerNejmSpiker.shutdown();
    	}
    } 


	/**
	 * Only vibrate and silent are put back, because those are the only modes the announcement
	 * methods switch to normal; a normal ringer needs no restore.
	 */
	private void przywrocPoziomDzwonka() {
		if(jakiTrybDzwonka == 10)
        {
        	audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        }
        else if (jakiTrybDzwonka == 20){
        	audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        } 
	
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is used only through startService.
		return null;
	}

	@Override
	public void onInit(int status) {

		// If the engine fails to start, or the language data is missing or unsupported, nothing is
		// spoken.
		if (status == TextToSpeech.SUCCESS) {
			
			int result = ustawOdpowiedniJezyk();
			mojKozackiKalerNejmSpiker.setOnUtteranceCompletedListener(this); //ustawiam listenera zeby po skonczeniu mowic wyolal metode (kurde oxymoron)
            
			if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
				
				// The ringer mode is read again here, just before choosing a branch, and this
				// reading is also what przywrocPoziomDzwonka restores.
				trybDzwonka = sprawdzTrybDzwonka();

				// For an unknown caller, the custom unknown-number text takes precedence over
				// prefix and suffix. If announcing unknown numbers is off, both branches are
				// skipped and nothing is spoken.
				if(!isNumerJestWKontaktach && isMowienieNieznanegoNumeru)
				{
					if(isWlasnyTekstGdyNieznanyNumerDzwoni)	{
						oglaszajKtoDzwoniZTekstemNaPoczatku(gadkaPrzedNieznanymNumerem, nazwaDzwoniacego, "");
					}
					else
					{
						if(isMowieniePrefiksu || isMowienieSufiksu)
						{
							oglaszajKtoDzwoniZTekstemNaPoczatku(prefiksPrzemowienia, nazwaDzwoniacego, sufiksPrzemowienia);
						}
						else
						{
							gadajTekst();
						}
					}
				}
				else if(isNumerJestWKontaktach)
				{
					// The four prefix and suffix combinations for a contact; an empty string
					// stands in for a disabled part.
					if(isMowieniePrefiksu && isMowienieSufiksu)
					{
						oglaszajKtoDzwoniZTekstemNaPoczatku(prefiksPrzemowienia, nazwaDzwoniacego, sufiksPrzemowienia);
					}
					else if (isMowieniePrefiksu && !isMowienieSufiksu)
					{
						oglaszajKtoDzwoniZTekstemNaPoczatku(prefiksPrzemowienia, nazwaDzwoniacego, "");
					}
					else if(!isMowieniePrefiksu && isMowienieSufiksu)
					{
						oglaszajKtoDzwoniZTekstemNaPoczatku("", nazwaDzwoniacego, sufiksPrzemowienia);
					}
					else
					{
						gadajTekst();
					}
				}
			}
		}
	}

	/**
	 * Speaks only when the matching mode setting is on and the ringer is in that mode. In vibrate
	 * or silent mode the ringer is set to normal before speaking. With a delay configured, the
	 * runnable is kept in a field so ubijHandlery can cancel it if the service closes first.
	 */
	private void oglaszajKtoDzwoniZTekstemNaPoczatku(final String tekstPrzed,final String glownyTekst,final String tekstPo) {

		this.tekstPrzed = tekstPrzed; this.glownyTekst = glownyTekst; this.tekstPo = tekstPo;
		
		if(isMowienieWTrybieNormalnym && trybDzwonka == 30)
    	{
    		if(isPrzerwaPrzedMowieniem)
    		{
    			handleDoSpikera = new Handler();
    			runnableDoSpikera = new Runnable() {
    				
    			  @Override
    			  public void run() {
    				  oglaszajKtoDzwoniZDodatkami(tekstPrzed, glownyTekst, tekstPo);
    			  }
    			};   		

    			// Delays by przerwaPrzedMowieniem milliseconds, for example 2000 gives a
    			// two-second pause before the announcement.
    			handleDoSpikera.postDelayed(runnableDoSpikera, przerwaPrzedMowieniem);
    		}
    		else
    		{
    			oglaszajKtoDzwoniZDodatkami(tekstPrzed, glownyTekst, tekstPo);
    		}
    	}
    	else if (isMowienieWTrybieWibracji && trybDzwonka == 10)
    	{
    		audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    		if(isPrzerwaPrzedMowieniem)
    		{
    			handleDoSpikera = new Handler();
    			runnableDoSpikera = new Runnable() {
    				
    			  @Override
    			  public void run() {
    				  oglaszajKtoDzwoniZDodatkami(tekstPrzed, glownyTekst, tekstPo);
    			  }
    			};   		

    			handleDoSpikera.postDelayed(runnableDoSpikera, przerwaPrzedMowieniem);
    		}
    		else
    		{
    			oglaszajKtoDzwoniZDodatkami(tekstPrzed, glownyTekst, tekstPo);
    		}
    	}
    	else if (isMowienieWTrybieCichym && trybDzwonka == 20)
    	{
    		audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    		if(isPrzerwaPrzedMowieniem)
    		{
    			handleDoSpikera = new Handler();
    			runnableDoSpikera = new Runnable() {
    				
    			  @Override
    			  public void run() {
    				  oglaszajKtoDzwoniZDodatkami(tekstPrzed, glownyTekst, tekstPo);
    			  }
    			};   		

    			handleDoSpikera.postDelayed(runnableDoSpikera, przerwaPrzedMowieniem);
    		}
    		else
    		{
    			oglaszajKtoDzwoniZDodatkami(tekstPrzed, glownyTekst, tekstPo);
    		}
    	}
	}

	/**
	 * Same ringer-mode and delay rules as oglaszajKtoDzwoniZTekstemNaPoczatku, but speaks only the
	 * caller text, without extra parts.
	 */
	private void gadajTekst() {
	
		if(isMowienieWTrybieNormalnym && trybDzwonka == 30)
    	{
    		if(isPrzerwaPrzedMowieniem)
    		{
    			handleDoSpikera = new Handler();
    			runnableDoSpikera = new Runnable() {
    				
    			  @Override
    			  public void run() {
    				  oglaszajKtoDzwoni(nazwaDzwoniacego);
    			  }
    			};   		

    			handleDoSpikera.postDelayed(runnableDoSpikera, przerwaPrzedMowieniem);
    		}
    		else
    		{
    			oglaszajKtoDzwoni(nazwaDzwoniacego);
    		}
    	}
    	else if (isMowienieWTrybieWibracji && trybDzwonka == 10)
    	{
    		audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    		if(isPrzerwaPrzedMowieniem)
    		{
    			handleDoSpikera = new Handler();
    			runnableDoSpikera = new Runnable() {
    				
    			  @Override
    			  public void run() {
    				  oglaszajKtoDzwoni(nazwaDzwoniacego);
    			  }
    			};   		

    			handleDoSpikera.postDelayed(runnableDoSpikera, przerwaPrzedMowieniem);
    		}
    		else
    		{
    			oglaszajKtoDzwoni(nazwaDzwoniacego);
    		}
    	}
    	else if (isMowienieWTrybieCichym && trybDzwonka == 20)
    	{
    		audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    		if(isPrzerwaPrzedMowieniem)
    		{
    			handleDoSpikera = new Handler();
    			runnableDoSpikera = new Runnable() {
    				
    			  @Override
    			  public void run() {
    				  oglaszajKtoDzwoni(nazwaDzwoniacego);
    			  }
    			};   		

    			handleDoSpikera.postDelayed(runnableDoSpikera, przerwaPrzedMowieniem);
    		}
    		else
    		{
    			oglaszajKtoDzwoni(nazwaDzwoniacego);
    		}
    	}
	
	}

	/**
	 * Maps the stored language code to a Locale, with any unlisted code falling back to the device
	 * default. It returns the engine's setLanguage result, which onInit checks.
	 */
	private int ustawOdpowiedniJezyk() {
		int wynik;
		switch(kodUstawionegoJezykaPrzezUsera){
			case "def":
                wynik = mojKozackiKalerNejmSpiker.setLanguage(Locale.getDefault());
				break;
			
			case "ger":
                wynik = mojKozackiKalerNejmSpiker.setLanguage(Locale.GERMANY);
				break;
			
			case "enguk":
                wynik = mojKozackiKalerNejmSpiker.setLanguage(Locale.UK);
				break;
			
			case "engus":
                wynik = mojKozackiKalerNejmSpiker.setLanguage(new Locale("en", "US"));
				break;
			
			case "spa":
                wynik = mojKozackiKalerNejmSpiker.setLanguage(new Locale("es", "ES"));
				break;
			
			case "fra":
                wynik = mojKozackiKalerNejmSpiker.setLanguage(Locale.FRANCE);
				break;
			
			case "ita":
                wynik = mojKozackiKalerNejmSpiker.setLanguage(Locale.ITALY);
				break;

            case "dutch":
                wynik = mojKozackiKalerNejmSpiker.setLanguage(new Locale("nl", "NL"));
                break;
			
			case "pol":
                wynik = mojKozackiKalerNejmSpiker.setLanguage(new Locale("pl", "PL"));
				break;
			
			case "port":
                wynik = mojKozackiKalerNejmSpiker.setLanguage(new Locale("pt", "PT"));
				break; 
			
			case "hindi":
                wynik = mojKozackiKalerNejmSpiker.setLanguage(new Locale("hi", "IN"));
				break;
			
			default: wynik = mojKozackiKalerNejmSpiker.setLanguage(Locale.getDefault());
			break;
		}
		return wynik;
	}

	/**
	 * The first call always speaks. Later calls speak when repeating is off, or when it is on and
	 * a completion has been seen. Setting the alarm stream makes the announcement use the volume
	 * raised in onCreate, and the utterance id is needed for onUtteranceCompleted to fire.
	 */
	@SuppressWarnings("deprecation")
	public void oglaszajKtoDzwoni(String nazwaDzwoniacego) {

		parametryMowienia.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_ALARM));
		parametryMowienia.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "SOME MESSAGE");

		// pierwsze przemowienie
		if(speakCounter == 0){
			gadajRazemZPrzerwami("", nazwaDzwoniacego, "");
		}
		else if(isPowtarzaniePrzemowienia){
			if (isSpikerSkonczylMowic){
		        gadajRazemZPrzerwami("", nazwaDzwoniacego, "");
			}
		}
		else{
	        gadajRazemZPrzerwami("", nazwaDzwoniacego, "");
		}
	}

	/**
	 * Same gating and parameters as oglaszajKtoDzwoni, but speaks the three given parts.
	 */
	public void oglaszajKtoDzwoniZDodatkami(String tekstPrzed, String glownyTekst, String tekstPo) {

		parametryMowienia.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_ALARM));
		parametryMowienia.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "SOME MESSAGE");

		// pierwsze przemowienie
		if(speakCounter == 0){
			gadajRazemZPrzerwami(tekstPrzed, glownyTekst, tekstPo);
		}
		else if(isPowtarzaniePrzemowienia){
			if (isSpikerSkonczylMowic){
		        gadajRazemZPrzerwami(tekstPrzed, glownyTekst, tekstPo);
			}
		}
		else{
			gadajRazemZPrzerwami(tekstPrzed, glownyTekst, tekstPo);
		}

	}

	/**
	 * QUEUE_ADD appends, so repeats queue after the current announcement instead of cutting it
	 * off. Only the final silence carries parametryMowienia, so the completion callback fires once per
	 * whole announcement, after its trailing pause.
	 */
	private void gadajRazemZPrzerwami(String tekstPrzed, String glownyTekst, String tekstPo) {

		// The int settings widen to float, so the default 1 gives normal pitch and rate.
		mojKozackiKalerNejmSpiker.setPitch(spikerPitch);
		mojKozackiKalerNejmSpiker.setSpeechRate(spikerSpeed); 
		//wazna kolejnosc: 1. to co przed, 2. nazwa dzwoniacego, 3.to co po
		mojKozackiKalerNejmSpiker.speak(tekstPrzed, TextToSpeech.QUEUE_ADD, null);
		mojKozackiKalerNejmSpiker.playSilence(przerwaMiedzyPrzemowieniami, TextToSpeech.QUEUE_ADD, null);
		mojKozackiKalerNejmSpiker.speak(glownyTekst, TextToSpeech.QUEUE_ADD, null);
		mojKozackiKalerNejmSpiker.playSilence(przerwaMiedzyPrzemowieniami, TextToSpeech.QUEUE_ADD, null);
		mojKozackiKalerNejmSpiker.speak(tekstPo, TextToSpeech.QUEUE_ADD, null);
		mojKozackiKalerNejmSpiker.playSilence(przerwaMiedzyPrzemowieniami, TextToSpeech.QUEUE_ADD, parametryMowienia);

	}

	/**
	 * Drives repeats. With iloscPowtorzenPrzemowienia = 3, completions at counter 0 and 1 each
	 * queue another announcement and raise the counter, and the third completion stops at 2 < 2,
	 * giving three announcements in all. Repeats call the speaking methods directly, skipping the
	 * ringer-mode checks and the start delay. For unknown callers, repeats use the custom text or
	 * the bare number, not the prefix and suffix.
	 */
	@Override
	public void onUtteranceCompleted(String utteranceId) {
		
		if(speakCounter < iloscPowtorzenPrzemowienia -1){

			isSpikerSkonczylMowic = true;
			speakCounter++;

			if(!isNumerJestWKontaktach && isWlasnyTekstGdyNieznanyNumerDzwoni)
			{
				oglaszajKtoDzwoniZDodatkami(gadkaPrzedNieznanymNumerem, nazwaDzwoniacego, "");
			}
			else if(!isNumerJestWKontaktach && !isWlasnyTekstGdyNieznanyNumerDzwoni)
			{
				oglaszajKtoDzwoniZDodatkami("", nazwaDzwoniacego, "");
			}
			else if (isMowieniePrefiksu && isMowienieSufiksu)
			{
				oglaszajKtoDzwoniZDodatkami(prefiksPrzemowienia, nazwaDzwoniacego, sufiksPrzemowienia);
			}
			else if (isMowieniePrefiksu && !isMowienieSufiksu)
			{
				oglaszajKtoDzwoniZDodatkami(prefiksPrzemowienia, nazwaDzwoniacego, "");
			}
			else if(!isMowieniePrefiksu && isMowienieSufiksu)
			{
				oglaszajKtoDzwoniZDodatkami("", nazwaDzwoniacego, sufiksPrzemowienia);
			}
			else
			{
				oglaszajKtoDzwoni(nazwaDzwoniacego);
			}
		}
	}

	/**
	 * Cleanup goes through operacjePrzyZamknieciuSerwisu, which stops the engine, cancels any
	 * pending delay and restores the ringer and alarm volume.
	 */
	@Override
	public void onDestroy() {
        super.onDestroy();
        operacjePrzyZamknieciuSerwisu();
        super.onDestroy();
	}


    }
