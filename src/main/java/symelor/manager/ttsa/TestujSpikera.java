/*
 * Lets the user type text and hear it through Android TextToSpeech, using pitch, rate, volume and
 * language read from the default SharedPreferences. onCreate wires the views and loads the
 * preferences, then sets the stream volume from them. It starts the ads and creates the TTS
 * engine, whose asynchronous onInit applies the language and speaks the current text once.
 * Returning from the settings screen reloads the preferences, and the next speak call picks them
 * up. A counter of speak calls decides when a click also shows an interstitial ad.
 */
package symelor.manager.ttsa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import soltario.esemesa.CzytajaceOkienko;

import fajne.settingsy.AppSettings;

import fr.cyrovio.dev.callernameandsmstalker.AudienceDialog;
import fr.cyrovio.dev.callernameandsmstalker.R;

import java.util.Locale;
import java.util.Random;

public class TestujSpikera extends Activity implements TextToSpeech.OnInitListener, View.OnClickListener, TextToSpeech.OnUtteranceCompletedListener{

	private static final String TAG = "SPEECH_TEST: ";
	/**
	 * Request code for the settings screen; onActivityResult matches on it to reload the
	 * preferences.
	 */
	private static final int RESULT_SETTINGS = 1;
	private static final int  INDEX_OF_THE_FIRST_LINE = 0;

	/**
	 * Preference keys read in wczytajUstawieniaSpikeraZPreferencji; pitch, speed and volume are
	 * stored as ints.
	 */
	private static final String TTS_PITCH_KLUCZ = "ttspikerPitch";
	private static final String TTS_SPEED_KLUCZ = "ttspikerSpeed";
	private static final String TTS_VOLUME_KLUCZ = "ttspikerVolume";
	private static final String TTS_LANGUAGE_KLUCZ = "ttspikerLangi";

	private String kodWybranegoJezyka;

	private EditText wprowadzonyPrzezUseraTekst;

	private Button btnMowToCoNapisane;

	private SharedPreferences spikerPrefs;

	private int spikerPitch;
	private int spikerSpeed;
	private int poziomGlosnika;

	private TextView tvAutor;

	private TextToSpeech mojSexiTTS;
	private AudioManager audioManager;
	private AdView mAdView;

	/**
	 * Background colours for the author label; one is picked at random in each onCreate.
	 */
	private String[] materialColors = {"#03A9F4", "#448AFF", "#F44336", "#9C27B0", "#00BCD4", "#009688"};

	/**
	 * Incremented by every speak request, including the automatic one from onInit. onClick shows
	 * an interstitial when it is even.
	 */
	int counter = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.spiker_test_layout);

		// This must run before ustawGlosnoscNaPoczatku, because it sets audioManager and loads
		// poziomGlosnika from the preferences.
		inicjalizujElementyGui();

		wczytajBanerka();
		AudienceDialog.getInstance().loadInterestitial(getApplicationContext());
		// The engine reports readiness later through onInit. Until then nothing is spoken and the
		// language is not set.
		mojSexiTTS = new TextToSpeech(this, this);
		odpalInterestitiala();
		ustawGlosnoscNaPoczatku();

		setRandomButtonColorFromMaterialPalette();

		tvAutor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the author label opens CzytajaceOkienko.
				startActivity(new Intent(TestujSpikera.this,CzytajaceOkienko.class));
			}
		});


	}

	private void setRandomButtonColorFromMaterialPalette(){
		int arrayColorCount = materialColors.length;
		// With six colours this is randInt(0, 5), so every index from 0 to 5 can be chosen.
		int randColor = randInt(0,arrayColorCount-1);
		String colorHex = materialColors[randColor];
		tvAutor.setBackgroundColor(Color.parseColor(colorHex));
	}

	/**
	 * Returns a value in the inclusive range [min, max]. For randInt(0, 5), nextInt(6) gives 0 to
	 * 5, and adding 0 keeps that range.
	 */
	public int randInt(int min, int max) {

		// NOTE: Usually this should be a field rather than a method
		// variable so that it is not re-seeded every call.
		Random rand = new Random();

		// nextInt is normally exclusive of the top value,
		// so add 1 to make it inclusive
		int randomNum = rand.nextInt((max - min) + 1) + min;

		return randomNum;
	}

	private void ustawGlosnoscNaPoczatku() {

		// Snaps the stored level (default 5) to a step of three; for example 5 becomes 6.
		poziomGlosnika = skalujPoziomGlosnosci(poziomGlosnika);

		// Makes the hardware volume keys control the music stream, which speech plays on, while
		// this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Flag 0 changes the volume without showing the system volume UI. This runs only in
		// onCreate, so later settings changes do not reapply it.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, poziomGlosnika, 0);

	}

	/**
	 * Metoda inicjalizujaca elementy GUI
	 */
	private void inicjalizujElementyGui() {

		btnMowToCoNapisane = findViewById(R.id.btnTestujSpikera);
		wprowadzonyPrzezUseraTekst = findViewById(R.id.textToSpeak);
		tvAutor = findViewById(R.id.textViewAuthor);

		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

		// Puts the cursor at the start of the text field.
		wprowadzonyPrzezUseraTekst.setSelection(INDEX_OF_THE_FIRST_LINE);
		btnMowToCoNapisane.setOnClickListener(this);

		wczytajUstawieniaSpikeraZPreferencji();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		// Only the settings item opens a screen, but true is returned for every item.
		if (id == R.id.action_settings) {

			Intent i = new Intent(this, AppSettings.class);
			startActivityForResult(i, RESULT_SETTINGS);

		}
		return true;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads the preferences whatever the resultCode is. The new pitch, speed and language
		// apply at the next mowToCoCiNapisal.
		switch (requestCode) {
		case RESULT_SETTINGS:

			wczytajUstawieniaSpikeraZPreferencji();
			break;
		}

	}

	/**
	 * Funkcja wczytuje ustawienia z preferencji Androida (zapisane przez usera w activity to)
	 * potem te ustawienia sa przekazywane do silnika TTS
	 */
	private void wczytajUstawieniaSpikeraZPreferencji() {
		spikerPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		kodWybranegoJezyka = spikerPrefs.getString(TTS_LANGUAGE_KLUCZ, "def");
		// Stored values are offset by 10. The defaults 11 and 12 give pitch 1 and speed 2, and a
		// stored 10 gives 0.
		spikerPitch = spikerPrefs.getInt(TTS_PITCH_KLUCZ, 11) -10;
		spikerSpeed = spikerPrefs.getInt(TTS_SPEED_KLUCZ, 12) -10;
		// Raw level, default 5; ustawGlosnoscNaPoczatku scales it before use.
		poziomGlosnika = spikerPrefs.getInt(TTS_VOLUME_KLUCZ, 5);

	}

	/**
	 * Same code-to-locale mapping as ustawZapisanyJezyk, but the status is discarded. Any unknown
	 * code, like "def", falls back to the device locale.
	 */
	private void ustawZapisanyJezykDynamicznie(){
		if(kodWybranegoJezyka.equals("def")){
			mojSexiTTS.setLanguage(Locale.getDefault());

		}else if(kodWybranegoJezyka.equals("ger")){

			mojSexiTTS.setLanguage(Locale.GERMANY);

		}else if(kodWybranegoJezyka.equals("enguk")){

			mojSexiTTS.setLanguage(Locale.UK);

		}else if(kodWybranegoJezyka.equals("engus")){

			mojSexiTTS.setLanguage(new Locale("en", "US"));

		}else if(kodWybranegoJezyka.equals("spa")){

			mojSexiTTS.setLanguage(new Locale("es", "ES"));

		}else if(kodWybranegoJezyka.equals("fra")){

			mojSexiTTS.setLanguage(Locale.FRANCE);

		}else if(kodWybranegoJezyka.equals("ita")){

			mojSexiTTS.setLanguage(Locale.ITALY);

		}else if(kodWybranegoJezyka.equals("dutch")){

			mojSexiTTS.setLanguage(new Locale("nl", "NL")); 

		}else if(kodWybranegoJezyka.equals("port")){

			mojSexiTTS.setLanguage(new Locale("pt", "PT"));

		}else if(kodWybranegoJezyka.equals("pol")){

			mojSexiTTS.setLanguage(new Locale("pl", "PL"));

		}else if(kodWybranegoJezyka.equals("hindi")){
			mojSexiTTS.setLanguage(new Locale("hi", "IN"));
		}else{

			mojSexiTTS.setLanguage(Locale.getDefault());
		}

	}

	/**
	 * Returns the status from setLanguage so that onInit can tell whether language data is missing
	 * or unsupported.
	 */
	private int ustawZapisanyJezyk() {
		int result = 0;

		if(kodWybranegoJezyka.equals("def")){
			result = mojSexiTTS.setLanguage(Locale.getDefault());

		}else if(kodWybranegoJezyka.equals("ger")){

			result = mojSexiTTS.setLanguage(Locale.GERMANY);

		}else if(kodWybranegoJezyka.equals("enguk")){

			result = mojSexiTTS.setLanguage(Locale.UK);

		}else if(kodWybranegoJezyka.equals("engus")){

			result = mojSexiTTS.setLanguage(new Locale("en", "US"));

		}else if(kodWybranegoJezyka.equals("spa")){

			result = mojSexiTTS.setLanguage(new Locale("es", "ES"));

		}else if(kodWybranegoJezyka.equals("fra")){

			result = mojSexiTTS.setLanguage(Locale.FRANCE);

		}else if(kodWybranegoJezyka.equals("ita")){

			result = mojSexiTTS.setLanguage(Locale.ITALY);

		}else if(kodWybranegoJezyka.equals("dutch")){

			result = mojSexiTTS.setLanguage(new Locale("nl", "NL")); 

		}else if(kodWybranegoJezyka.equals("port")){

			result = mojSexiTTS.setLanguage(new Locale("pt", "PT"));

		}else if(kodWybranegoJezyka.equals("pol")){

			result = mojSexiTTS.setLanguage(new Locale("pl", "PL"));

		}else if(kodWybranegoJezyka.equals("hindi")){
			result = mojSexiTTS.setLanguage(new Locale("hi", "IN"));
		}else{

			result = mojSexiTTS.setLanguage(Locale.getDefault());
		}

		return result;
	}

	/* 
	 * (non-Javadoc)
	 * @see android.speech.tts.TextToSpeech.OnInitListener#onInit(int)
	 */
	@Override
	public void onInit(int status) {
		// If the engine fails or the language is unavailable, nothing is spoken and the button is
		// not enabled here.
		if (status == TextToSpeech.SUCCESS) {

			int result = ustawZapisanyJezyk();

			if (result == TextToSpeech.LANG_MISSING_DATA ||
					result == TextToSpeech.LANG_NOT_SUPPORTED) {
				// brak danych jezyka lub jezyk nieobslugiwany
			} else {
				btnMowToCoNapisane.setEnabled(true);
				// Speaks whatever is already in the text field as soon as the engine is ready,
				// which also raises counter.
				mowToCoCiNapisal();
			}
		}

	}



	private void mowToCoCiNapisal() {

		String napisanyPrzezNuje = wprowadzonyPrzezUseraTekst.getText().toString();
		// Pitch, rate and language are applied again on each call, so settings reloaded after the
		// settings screen take effect.
		mojSexiTTS.setPitch(spikerPitch);
		mojSexiTTS.setSpeechRate(spikerSpeed);
		ustawZapisanyJezykDynamicznie();
		// QUEUE_FLUSH drops any speech still queued, so a new click cuts off the previous text.
		mojSexiTTS.speak(napisanyPrzezNuje, TextToSpeech.QUEUE_FLUSH, null);
		// Counted even when the text is empty.
		counter++;
	}




	/** ON CLICK - EVENT merytoryczny  */
	@Override
	public void onClick(View v) {

		if(v.getId() == R.id.btnTestujSpikera){

			mowToCoCiNapisal();
			// Loads a new interstitial on every click. With the onInit speech counted first, the
			// first click makes counter 2 and shows the ad. Without that speech, the first click
			// gives 1 and shows nothing.
			AudienceDialog.getInstance().loadInterestitial(getApplicationContext());
			// reklama co drugie odczytanie
			if(counter % 2 == 0){
				AudienceDialog.getInstance().showInterestitial();
			}

		}
	}


	public void onBackPressed() {
		super.onBackPressed();
		// Asks AudienceDialog to show its interstitial after the default back handling.
		AudienceDialog.getInstance().showInterestitial();
	}



	/**
	 * Required by the implemented interface; no completion event is acted on.
	 */
	@Override
	public void onUtteranceCompleted(String utteranceId) {
	}

	@Override
	public void onDestroy() {
		// Don't forget to shutdown tts!
		if (mojSexiTTS != null) {
			// Stops any speech, then releases the engine. The null check covers a destroy before
			// onCreate created it.
			mojSexiTTS.stop();
			mojSexiTTS.shutdown();
		}
		super.onDestroy();
	}


	private void odpalInterestitiala() {

		// This interstitial is separate from the one AudienceDialog manages, and its listener
		// shows it as soon as it loads.
		final InterstitialAd interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest adRequest = new AdRequest.Builder().build();
		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);

		// Show the interstitial as soon as it has loaded.
		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				interstitial.show();
			}

		});
	}	

	protected void wczytajBanerka(){
		// The banner view comes from the layout and is loaded with a default request.
		mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}

	/**
	 * Maps levels to steps of three: 0 stays 0, up to 3 (including negatives) gives 3, 4 to 6
	 * gives 6, 7 to 9 gives 9, 10 to 12 gives 12, and anything above 12 gives 15.
	 */
	private int skalujPoziomGlosnosci(int poziomGlosnika) {

		if(poziomGlosnika == 0){

			poziomGlosnika = 0;

		}else if(poziomGlosnika > 3){

			if(poziomGlosnika > 6){

				if(poziomGlosnika > 9){

					if(poziomGlosnika > 12){

						if(poziomGlosnika > 12 || poziomGlosnika <= 15){
							poziomGlosnika = 15;
						}

					}else{
						poziomGlosnika = 12;
					}

				}else{
					poziomGlosnika = 9;
				}

			}else{
				poziomGlosnika = 6;
			}

		}else{

			poziomGlosnika = 3;

		}
		return poziomGlosnika;
	}




}
