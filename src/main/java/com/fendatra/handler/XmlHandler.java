package com.fendatra.handler;

import com.fendatra.http.impl.XmlInquiry;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Default handler for Xml content that uses
 * {@link XmlInquiry} to parse the response. The text
 * of the current element is collected and can be read
 * with {@link #get()}, {@link #getBoolean()}, etc.
 * 
 */
public abstract class XmlHandler extends DefaultHandler implements ResponseHandler<String> {

	/* pointer builder used to read data from the receiving sax stream */
	private StringBuilder builder;

	/**
	 * The whole body is read into memory as UTF-8 first, then passed with getEncoding() to
	 * XmlInquiry; a missing entity is passed on as null.
	 */
	@Override
	public String handleResponse(HttpResponse response)
			throws ClientProtocolException, IOException {
		
		String temp = null;
		if(response.getEntity() != null)
			temp = EntityUtils.toString(response.getEntity(), "UTF-8");

		try {
			XmlInquiry.parse(temp, this, getEncoding());
		} catch (SAXException e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		}
		
		return temp;
	}
	
	protected String getEncoding(){
		return "utf-8";
	}
	
	@Override
	public final void characters(char[] ch, int start, int length) {
		// SAX may deliver one text node in several chunks, so they are appended, not replaced.
		builder.append(ch, start, length);
	}
	
	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes) {
		// The buffer is reset only when an element starts, so get() inside fendatraStart returns
		// "". For <a>x<b>y</b>z</a>, get() at the end of a returns "yz", not "xyz".
		builder = new StringBuilder();
		fendatraStart(uri, localName, qName, attributes);
	}
	
	@Override
	public final void endElement(String uri, String localName, String qName) {
		// The buffer is not cleared here, so fendatraEnd reads the element's text through get().
		fendatraEnd(uri, localName, qName);
	}
	
	/**
	 * Implement normal start element behavior but ignores values since they
	 * are read with .get(), .getBoolean(), etc. IE: you gotta call .get() <--
	 * 
	 * @param uri
	 * @param localName
	 * @param qName
	 * @param attributes
	 */
	public abstract void fendatraStart(String uri, String localName, String qName, Attributes attributes);
	
	/**
	 * Implement normal end element behavior
	 * 
	 * @param uri
	 * @param localName
	 * @param qName
	 */
	public abstract void fendatraEnd(String uri, String localName, String qName);
	
	/**
	 * Grabs current String value, null if no element has been started
	 * 
	 * @see #getBoolean()
	 * @see #getBoolean(boolean)
	 * @see #getInt()
	 * @see #getInt(int)
	 * @see #getLong()
	 * @see #getLong(long)
	 */
	protected String get(){
		// The result is null only before the first element starts; after that it is at least "".
		return builder != null ? builder.toString() : null;
	}
	
	/**
	 * If the value is 'true' or '1' then true, otherwise false
	 * Will return FALSE if there was an error while parsing
	 * 
	 * @see #get()
	 * @see #getBoolean(boolean)
	 * @see #getInt()
	 * @see #getInt(int)
	 * @see #getLong()
	 * @see #getLong(long)
	 */
	protected boolean getBoolean(){
		return getBoolean(false);
	}
	
	/**
	 * If the value is 'true' or '1' then true, otherwise false
	 * @param defValue Default value if error occurs
	 * 
	 * @see #get()
	 * @see #getBoolean()
	 * @see #getInt()
	 * @see #getInt(int)
	 * @see #getLong()
	 * @see #getLong(long)
	 */
	protected boolean getBoolean(boolean defValue){
		boolean temp = defValue;
		try{
			if(builder != null){
				// The match is exact apart from case: "1", "true" and "TRUE" give true, while "
				// true", "yes" and "0" give false, not defValue.
				temp = builder.toString().equalsIgnoreCase(true1) || builder.toString().equalsIgnoreCase(true2);
			}
		}
		catch(Exception er){}
		return temp;
	}
	
	/**
	 * Will return 0 if there was an error while parsing
	 * 
	 * @see #get()
	 * @see #getBoolean()
	 * @see #getBoolean(boolean)
	 * @see #getInt(int)
	 * @see #getLong()
	 * @see #getLong(long)
	 */
	protected int getInt(){
		return getInt(0);
	}
	
	/**
	 * @param defValue Default value if error occurs
	 * 
	 * @see #get()
	 * @see #getBoolean()
	 * @see #getBoolean(boolean)
	 * @see #getInt()
	 * @see #getLong()
	 * @see #getLong(long)
	 */
	protected int getInt(int defValue){
		int temp = defValue;
		try{
			if(builder != null){
				// parseInt does not trim, so padded, empty or out-of-range text gives defValue;
				// for example, "2147483648" gives defValue.
				temp = Integer.parseInt(builder.toString());
			}
		}
		catch(Exception er){}
		return temp;
	}
	
	/**
	 * Will return 0 if there was an error while parsing
	 * 
	 * @see #get()
	 * @see #getBoolean()
	 * @see #getBoolean(boolean)
	 * @see #getInt()
	 * @see #getInt(int)
	 * @see #getLong(long)
	 */
	protected long getLong(){
		return getLong(0);
	}
	
	/**
	 * @param defValue Default value if error occurs
	 * 
	 * @see #get()
	 * @see #getBoolean()
	 * @see #getBoolean(boolean)
	 * @see #getInt()
	 * @see #getInt(int)
	 * @see #getLong()
	 */
	protected long getLong(long defValue){
		long temp = defValue;
		try{
			if(builder != null){
				// As with getInt, padded, empty or out-of-range text gives defValue.
				temp = Long.parseLong(builder.toString());
			}
		}
		catch(Exception er){}
		return temp;
	}
	
	private static final String true1 = "1";
	private static final String true2 = "true";

}
