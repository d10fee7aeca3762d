package soltario.esemesa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import fr.cyrovio.dev.callernameandsmstalker.R;

/**
 * Reading window opened by EsEmEsRisiwer: shows the sender (the contact name, else the number)
 * and the message, and hands the same extras to SoltarioEsemesaSerwis, which speaks the message
 * under the saved settings. Opened with no extras, it shows empty fields and speaks nothing.
 */
public class CzytajaceOkienko extends Activity {

	private static final String PHONE_NUMBER_KEY = "myPhone";
	private static final String MESSAGE_KEY = "myMessage";
	private static final String CONTACT_NAME_KEY = "myContacts";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.czytajace_okienko);

		Bundle dane = getIntent().getExtras();
		if (dane != null) {
			String nazwaKontaktu = dane.getString(CONTACT_NAME_KEY);
			((TextView) findViewById(R.id.tvNadawca)).setText(TextUtils.isEmpty(nazwaKontaktu) ? dane.getString(PHONE_NUMBER_KEY) : nazwaKontaktu);
			((TextView) findViewById(R.id.tvWiadomosc)).setText(dane.getString(MESSAGE_KEY));
			startService(new Intent(this, SoltarioEsemesaSerwis.class).putExtras(dane));
		}
	}
}
