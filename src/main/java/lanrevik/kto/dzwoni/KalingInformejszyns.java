/*
 * Looks up an incoming number in the phone's contacts and produces the text to announce for it.
 * getContacts queries the contacts phone-lookup provider with the number and, on a match, stores
 * the contact's display name with the contact flag set to true. Otherwise it stores a spoken form
 * of the number from transformujNumerNaOdpowiedniDlaSpikeraFormat, which uses
 * podzielStringaNaRowneCzesci to cut the digits into groups of three.
 */
package lanrevik.kto.dzwoni;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public class KalingInformejszyns {
	
	private String nazwaDzwoniacego;
	private boolean czyNumerJestNaLiscieKontaktow;
	
	public KalingInformejszyns(String nazwaDzwoniaceg, boolean czyNumerJestNaLiscieKontaktow) {
		setNazwaDzwoniacego(nazwaDzwoniaceg);
		setCzyNumerJestNaLiscieKontaktow(czyNumerJestNaLiscieKontaktow);
	}

	/**
	 * Zwraca nazwe dzwoniacego z kontaktow lub sformatowany numer dzwoniacego
	 */
	public String getNazwaDzwoniacego() {
		return nazwaDzwoniacego;
	}

	/**
	 * @param nazwaDzwoniacego the nazwaDzwoniacego to set
	 */
	public void setNazwaDzwoniacego(String nazwaDzwoniacego) {
		this.nazwaDzwoniacego = nazwaDzwoniacego;
	}


	public boolean isCzyNumerJestNaLiscieKontaktow() {
		return czyNumerJestNaLiscieKontaktow;
	}

	public void setCzyNumerJestNaLiscieKontaktow(
			boolean czyMaTakiNumerTelefonuWTelefonie) {
		this.czyNumerJestNaLiscieKontaktow = czyMaTakiNumerTelefonuWTelefonie;
	}

	@Override
	public String toString() {
		return "KalingInformejszyns [nazwaDzwoniacego=" + nazwaDzwoniacego
				+ ", czyNumerJestNaLiscieKontaktow="
				+ czyNumerJestNaLiscieKontaktow + "]";
	}
	
	/**
	 * Fills the passed kai, not this instance, and returns it. Only the first matching row is
	 * read. When the query returns a null cursor, kai comes back unchanged, so its earlier name
	 * and flag stay as they were.
	 */
	public KalingInformejszyns getContacts(Context ctx, String numerTelefonu, KalingInformejszyns kai)
	{ 
		String[] projection = {
		        ContactsContract.Contacts.DISPLAY_NAME, 
		        ContactsContract.Contacts._ID};

	    Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, 
	                                          Uri.encode(numerTelefonu));

	    Cursor c =  ctx.getContentResolver().query(contactUri, projection, null, null, null);

	    if(c != null){

	        if (c.moveToFirst()){
	        	String contactName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
	        
	            kai.setNazwaDzwoniacego(contactName);
	            kai.setCzyNumerJestNaLiscieKontaktow(true);
	        }else{
	                String numerDoTts = transformujNumerNaOdpowiedniDlaSpikeraFormat(numerTelefonu);
	                kai.setNazwaDzwoniacego(numerDoTts);
	            kai.setCzyNumerJestNaLiscieKontaktow(false);
	        }

	        c.close();
	    }
	return kai;}

	/**
	 * Joins the three-character groups with dashes, then turns the trailing dash into a space. For
	 * example "12345" gives ["123","45"], then "123-45-", then "123-45 ". An empty number gives no
	 * groups, and the isEmpty check then leaves "" untouched.
	 */
	public String transformujNumerNaOdpowiedniDlaSpikeraFormat(String numerTelefonu) {
			String wynikowyNumerTts;
			StringBuilder stringBuilder;
			List<String> podzielonyStringNumeruNaRowneCzesci;

			podzielonyStringNumeruNaRowneCzesci = podzielStringaNaRowneCzesci(numerTelefonu, 3);
			         
			stringBuilder = new StringBuilder();
				
			for (int i=0; i< podzielonyStringNumeruNaRowneCzesci.size(); i++) {
			    if (i != podzielonyStringNumeruNaRowneCzesci.size()) {
			    	stringBuilder.append(podzielonyStringNumeruNaRowneCzesci.get(i) + "-");
			    }
			}
			wynikowyNumerTts = stringBuilder.toString();
			
			StringBuilder ustawKropkiWNumerze;
			ustawKropkiWNumerze = new StringBuilder(wynikowyNumerTts);
			if (!wynikowyNumerTts.isEmpty()) ustawKropkiWNumerze.setCharAt(wynikowyNumerTts.length() -1, ' ');
		return ustawKropkiWNumerze.toString();}
	
	

    /**
     * Cuts tekst into pieces of dlugoscCzesci characters, and the last piece may be shorter. With
     * length 10 and size 3, the capacity is (10+2)/3 = 4 and the pieces are 3, 3, 3 and 1
     * characters. A size of 0 throws ArithmeticException in the capacity division. The list is
     * also printed to standard output.
     */
    public static List<String> podzielStringaNaRowneCzesci(String tekst, int dlugoscCzesci) {
		List<String> wynikoweCzesci= new ArrayList<String>((tekst.length() + dlugoscCzesci -1 ) / dlugoscCzesci);
		
		for (int start =0; start < tekst.length(); start = start + dlugoscCzesci)
		{
			wynikoweCzesci.add(tekst.substring(start, Math.min(tekst.length(), start+dlugoscCzesci)));
		}
		System.out.println(wynikoweCzesci);
	return wynikoweCzesci;}
}
