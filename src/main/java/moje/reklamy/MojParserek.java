/*
 * Collects the attributes of an ad description from SAX start-tag events into string fields that
 * the getters then expose. Each start tag copies the same eight attributes, so after a parse the
 * fields hold whatever the last element carried. The string getters return the raw values;
 * getDialog and getSmart turn a stored value into a boolean. Callers read the getters only after
 * the parser has finished feeding this handler.
 */
package moje.reklamy;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MojParserek extends DefaultHandler {

	// ===========================================================
	// Fields
	// ===========================================================

	private String mText      = null;
	private String mTitle     = null;
	
	private String bicon  = null;
	private String shared = null;

	
	private String mPackageName = null;
	private String mDialog      = null;
	private String link         = null;
	
	private String smart        = null;




	// ===========================================================
	// Getter & Setter
	// ===========================================================



	public String getTitle() {
		return this.mTitle;
	}
	
	public String getShared() {
		return this.shared;
	}
	
	public String getBIcon() {
		return this.bicon;
	}


	public String getText() {
		return this.mText;
	}
	
	public String getPackagename(){
		return this.mPackageName;
	}

	public String getLink(){
		return this.link;
	}

	public boolean getDialog(){
		// The comparison is exact and case-sensitive, so "True" or "1" gives false.
		if(this.mDialog.equals("true")){
		    return true;
		}
		else{
		    return false;
		}			
	}
	
	public boolean getSmart(){
		// Same exact match as getDialog: only the literal "true" yields true.
		if(this.smart.equals("true")){
		    return true;
		}
		else{
		    return false;
		}		
	}

	// ===========================================================
	// Methods
	// ===========================================================

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		// Every start tag overwrites all eight fields, and an attribute the tag lacks comes back
		// as null from getValue. For <ads><ad title="A"/></ads> the root's missing attributes are
		// replaced by the inner element's, so the title ends up "A".
		this.mText = attributes.getValue("text");		
		this.mTitle = attributes.getValue("title");
		this.bicon  = attributes.getValue("bicon");
		
		this.mDialog      = attributes.getValue("dialog");
		this.mPackageName = attributes.getValue("package");
		
		this.shared = attributes.getValue("sharedp");
		this.link   = attributes.getValue("link");
		
		this.smart  = attributes.getValue("smart");
	
	}
	
	

	
}
