/*
 * Fetches an ad description over the network, parses it with MojParserek, and may show a dialog
 * offering to open the advertised link. All of this runs once, on a thread started by the
 * constructor. The dialog is shown only when the advertised package is not installed and the user
 * has not chosen "Don't remind!" for that title. Two kinds of keys share the default
 * SharedPreferences: a package name mapped to itself, and an ad title mapped to its "don't remind"
 * flag. The icon is downloaded on the worker thread before the dialog is posted to the UI thread.
 */
package moje.reklamy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.preference.PreferenceManager;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

@SuppressLint("NewApi")
public class OknoReklama extends Activity {

	private SharedPreferences mReklama;
	private SharedPreferences mPaczka;

	/**
	 * A missing package key reads back as this value, which fails the equality test on the package
	 * name unless the package name is this same string.
	 */
	private static final String DOMYSLNA_WARTOSC = "defValue";

	//Parserek na bazie XML:
	MojParserek xmlPrzeparsowanyElemencik = new MojParserek();

	private String mojLinkDoSerwera;

	private Drawable obrazekPodIkonke;
	private Thread  watekReklama;


	public OknoReklama(final Context context){

		// Network fetch, parsing and preference checks stay off the calling thread. Only building
		// the dialog is posted back through runOnUiThread.
		this.watekReklama=new Thread(new Runnable(){

			public void run(){

				mojLinkDoSerwera = utworzLink();

				try {

					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
						StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
						StrictMode.setThreadPolicy(policy);
					}

					URL url = new URL(mojLinkDoSerwera);
					//PARSING
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					try {
						// Turns off external entity loading so the fetched document cannot pull in
						// other resources. A parser that rejects these features is used as it is.
						xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (SAXException e) {
						// parser nie obsluguje tych opcji
					}
					// The handler keeps only the last element's attributes, and every decision
					// below uses those values.
					xr.setContentHandler(xmlPrzeparsowanyElemencik);
					try (InputStream strumien = url.openStream()) {
						xr.parse(new InputSource(strumien));
					}


					//jak user juz pobierze te apke juz NIGDY nie chce go prosic o pobranie
					if(!sprawdzCzyPaczkaNaTelefonie(xmlPrzeparsowanyElemencik.getPackagename(), context)){

						// Both fields point to the same default preferences, so package keys and
						// title keys share one namespace.
						mPaczka   = PreferenceManager.getDefaultSharedPreferences(context);
						mReklama  = PreferenceManager.getDefaultSharedPreferences(context);

						//  Nowa paczka w reklamie - kasujemy flage "Don't remind!" dla tytulu
						if(!mPaczka.getString(xmlPrzeparsowanyElemencik.getPackagename(), DOMYSLNA_WARTOSC).equals(xmlPrzeparsowanyElemencik.getPackagename())){
							// Example: when the feed switches from package a.b to c.d, key "c.d"
							// is absent and reads "defValue". Since that differs from "c.d", the
							// title's flag is reset to false and the dialog can appear again.
							mPaczka.edit()
							.putBoolean(xmlPrzeparsowanyElemencik.getTitle(), false)
							.commit();
						}
						//  Zapamietanie paczki
						mPaczka.edit()
						.putString(xmlPrzeparsowanyElemencik.getPackagename() , xmlPrzeparsowanyElemencik.getPackagename())
						.commit();


						//  Dialog tylko gdy user nie wybral "Don't remind!"
						if(!mReklama.getBoolean(xmlPrzeparsowanyElemencik.getTitle(), false)){

							// Cleared first so that a failed icon download leaves no icon rather
							// than an earlier one.
							obrazekPodIkonke = null;
							wczytajIkonke();

							//Dialog
							runOnUiThread(new Runnable(){

								public void run(){

									AlertDialog.Builder dHelper = new AlertDialog.Builder(context);

									dHelper.setTitle(xmlPrzeparsowanyElemencik.getTitle()).setIcon(obrazekPodIkonke);

									dHelper.setMessage(xmlPrzeparsowanyElemencik.getText());
									// Opens the feed's link through ACTION_VIEW, started from the
									// context given to the constructor.
									dHelper.setPositiveButton("Try and Install!", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											String url = xmlPrzeparsowanyElemencik.getLink();
											Intent i = new Intent(Intent.ACTION_VIEW); 
											i.setData(Uri.parse(url)); 
											context.startActivity(i);
										}
									});
									dHelper.setNeutralButton("Don't remind!", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Stores true under the ad title. Later runs then skip
											// the dialog until a new package resets the flag.
											mReklama.edit()
											.putBoolean(xmlPrzeparsowanyElemencik.getTitle(), true)
											.commit();
										}
									});
									dHelper.setNegativeButton("Later!", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									});
									dHelper.show();
								}
							});
						}                

					}

				} catch (Exception e) {
					// Any network, parse or preference failure ends the run after printing the
					// trace, and no dialog is shown.
					e.printStackTrace();
				}



			}
		});
		this.watekReklama.start();
	}


	// Pobieranie ikonki
	void wczytajIkonke(){

		// The URL content is cast to an InputStream and closed by try-with-resources. On failure
		// obrazekPodIkonke stays null.
		try (InputStream strumien = (InputStream) new URL(xmlPrzeparsowanyElemencik.getBIcon()).getContent()) {
			obrazekPodIkonke = Drawable.createFromStream(strumien, "src name");
		} catch (Exception e){
			e.printStackTrace();
		}

	}



	/**
	 * Scans the installed applications linearly and returns true on the first exact,
	 * case-sensitive package-name match.
	 */
	protected boolean sprawdzCzyPaczkaNaTelefonie(String paczka, Context context) {

		PackageManager pm = context.getPackageManager();

		for(ApplicationInfo pi : pm.getInstalledApplications(0)) {
			if(pi.packageName.equals(paczka)){
				return true;
			}
		}

		return false;
	}

	protected String utworzLink(){

		// Concatenated in array order to form the address of the feed.
		String[]arrayStrings={"http://","ads","erver",".example","/dialog","/dialo","g.xml"};
		StringBuilder s2=new StringBuilder();

		for(int i=0;i<arrayStrings.length;i++){ s2.append(arrayStrings[i]); }

		return s2.toString();

	}





}
