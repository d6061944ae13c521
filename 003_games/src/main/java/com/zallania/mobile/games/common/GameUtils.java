/*
 * Static helpers for a MIDlet game. initialize stores the MIDlet, loads a settings table, and then
 * picks a translation table from those settings and the device locale; translate looks keys up in
 * that table. Resources are read as bytes through the MIDlet's class, decoded as ISO8859_1, UTF-8
 * or UTF-16, and split into key/value pairs by parseProperties. Errors go through showMessage,
 * which both prints them and puts a modal alert on the MIDlet's display, so initialize must run
 * before the other helpers.
 */
package com.zallania.mobile.games.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameUtils {

	/**
	 * Set by initialize. loadResource and showMessage both dereference it, so it must be set
	 * before either of them runs.
	 */
	public static MIDlet midlet = null;
	private static Alert alert = null;
	private static Display display = null;
	public static Hashtable translations = null;
	public static Hashtable settings = null;

	public static Canvas loadCanvas(String name)
	{
		// The name is relative to the opt package: "nokia.CanvasNokia" resolves to
		// com.zallania.mobile.games.common.opt.nokia.CanvasNokia. The class needs a no-argument
		// constructor and must be a Canvas, otherwise null is returned.
		String className="com.zallania.mobile.games.common.opt."+name;
		try {
			return (Canvas) Class.forName(className).newInstance();
		}
		catch(Exception e) {
			System.out.println("ERROR loading Canvas: "+className + " : "+e.getMessage());
			return null;
		}
	}

	public static Hashtable loadProperties(String path,int encoding, String delimiter)
	{
		// Returns a new table, which stays empty if the resource can't be read.
		return parseProperties(path,new Hashtable(),encoding,delimiter);
	}

	public static Hashtable parseProperties(String path, Hashtable table, int encoding,String delimiter)
	{
		String str=null;
		try {
			// A missing resource gives null bytes. The ASCII branch then throws here, while the
			// other branches, or an unknown encoding, leave str null and fail in the parse loop
			// below. Either way the table comes back without new entries.
			byte [] bytes = loadResource(path);
			switch(encoding) {
			case ASCII:
				str=new String(bytes,"ISO8859_1");
				break;
			case UTF8:
				str=readUtf8(bytes);
				break;
			case UTF16:
				str=readUtf16(bytes);
				break;
			}
		}
		catch(Exception e)
		{
			showMessage("oops","could not read properties:"+path +" : "+e.getMessage());
			return table;
		}
		// Each pass takes the trimmed text from the previous line end up to the next delimiter as
		// the key, and the rest of that line as the value. With "a:1\nb:2" and ":", the first pass
		// stores a=1 and sets nextoffset to 3. The second finds ':' at 5, trims "\nb" to b and
		// takes 2. A later duplicate key overwrites the earlier one.
		boolean done=false;
		int offset=0,nextoffset=0,next=0;
		String key="";
		String value="";
		while(!done)
		{
			try {
				offset=str.indexOf(delimiter,nextoffset);
				if(offset >= 0) {
					key=str.substring(nextoffset,offset).trim();
					next=str.indexOf("\n",offset);
					if( next < 0) {
						next=str.length();
					}
					// The value starts one character past the delimiter, matching the
					// single-character delimiters that initialize passes. A second delimiter in
					// the same line stays part of the value.
					value=str.substring(offset+1,next).trim();
					// the next key starts at the end of this line
					nextoffset=next;
					if(value!= null) {
						table.put(key,value.trim());												
					}
					else {
						System.out.println("WARNING NULL KEY : <"+key+">  value: <"+value+">");
					}
				}
				else {
					done=true;
				}
			}
			catch(Exception e) {
				showMessage("ERROR","Exception parsing props:"+e.getMessage() + " full:"+str);
				done=true;
			}
		}				
		return table;
	}


	public static int parseColor(String code)
	{
		int color=0;
		try {
		// Expects "r,g,b": for "255,128,0" the commas sit at 3 and 7, giving 0xFFFF8000. Each
		// channel is masked to 8 bits and alpha is always opaque. On any parse failure a message
		// is shown and 0 is returned.
		int delim1 = code.indexOf(",",0);
		int delim2 =  code.indexOf(",",delim1 +1);
		String rs= code.substring(0,delim1).trim();
		String gs = code.substring(delim1 +1, delim2).trim();
		String bs = code.substring(delim2+1, code.length()).trim();
			
		color = 255 << 24 | ((Integer.parseInt(rs)) & 0xff) << 16 | ((Integer.parseInt(gs)) & 0xff) <<  8| (Integer.parseInt(bs)) & 0xff;	
		}
		catch(Exception e)
		{
			showMessage("Error","Error parsing number:"+code +":" + e.getMessage());
		}
		return color;
	}

	public static String readUtf8(byte [] bytes)
	{
		if (bytes==null) return null;
		try {
			int len=bytes.length;
			// DataInputStream.readUTF expects a two-byte big-endian length before the encoded
			// data, so the bytes are copied in after a prefix built from their length.
			byte ub[] = new byte[len+2];
			ub[0] = (byte)(len>>>8);
			ub[1] = (byte)len;
			System.arraycopy(bytes,0,ub,2,bytes.length);
			ByteArrayInputStream bais = new ByteArrayInputStream(ub);
			DataInputStream stream = new DataInputStream(bais);
			return stream.readUTF();
		}
		catch(Exception e) {
			System.out.println(""+e+" Bad UTF8 string");
			return null;
		}
	}

	public static String readUtf16(byte [] bytes)
	{
		if(bytes == null) return null;
		// Characters are read as big-endian pairs until EOFException, so an odd trailing byte is
		// dropped. Any other failure is printed and the text gathered so far is returned.
		StringBuffer sb=new StringBuffer(bytes.length/2);
		try {
			try {
				DataInputStream stream = new DataInputStream(new ByteArrayInputStream(bytes));				
				try {
					boolean eof=false;
					// the first character is skipped
					stream.readChar();
					try {
						while(!eof) {
							sb.append(stream.readChar());
						}
					}
					catch(EOFException eofe) {
						// end of data reached
					}
				}
				catch(Exception e) {
					System.out.println("Exception in readUnicode16:"+e.getMessage());
					e.printStackTrace();
				}
			}
			catch(Exception e2) {
				e2.printStackTrace();
			}
		}
		catch(Throwable t) {
		}
		return sb.toString();
	}

	public static byte[] loadResource(String filename)
	{
		System.out.println("Loading resource:"+filename);
		byte[] data = null;
		InputStream is = null;
		try {
			// A missing resource, an empty one or a read error all leave data null.
			if( (is = midlet.getClass().getResourceAsStream(filename)) != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte buff[] = new byte[1024];
				int len = 0;									
				while((len = is.read(buff,0,buff.length)) >= 1) {
					baos.write(buff,0,len);
				}
				if(baos.size() > 0) {
					data = baos.toByteArray();
				}
				baos.close();
			}
		}
		catch(Exception e)
		{
			System.out.println("Resource NOT loaded: ["+filename+"] :"+e.getMessage());
			data=null;
		}
		finally {
			try {
				if(is != null) is.close();
			}
			catch(Exception e) {}
		}
		return data;
	}




	public static void showMessage(String title,String text)
		{
		System.out.println("Message:"+title+","+text);
		// The alert never times out and replaces whatever is on screen, so the game stays hidden
		// until the user dismisses it.
		display = Display.getDisplay(midlet);
		if(display != null) {
			try {
			alert= new Alert(title);
			alert.setString(text);
			alert.setTitle(title);
			alert.setTimeout(Alert.FOREVER);
			alert.setType(AlertType.CONFIRMATION);
			display.setCurrent(alert);				
			}
			catch(Exception e) {
				System.out.println("Exception in message - Utils!:");
				e.printStackTrace();
			}
		}
		else {
			System.out.println("No graphical message: display is null");
		}
	}

	public static void initialize(MIDlet m)
	{
		// Stored first, because loading the resources below goes through loadResource and, on
		// error, showMessage.
		midlet=m;

		// Settings load before translations because their Target-Language entry picks the
		// translation file. If settings failed to load, the lookup gives null and the UTF-8 file
		// is used.
		settings = loadProperties("/settings.props",ASCII,":");

		String locale=System.getProperty("microedition.locale");
		if(locale != null) {
			locale=locale.toLowerCase();
		}

		// With Target-Language zh, locale zh-cn picks zhs.translate.utf16.txt and other zh locales
		// pick zh.translate.utf16.txt. Every other case loads translate.utf8.txt as UTF-8, and all
		// three use '=' as the delimiter.
		String translatesrc="translate.utf8.txt";
		if("zh".equals(settings.get("Target-Language"))) {
			System.out.println("** Chinese version: "+locale);
			if(locale != null && locale.startsWith("zh")) {
				translatesrc="zh.translate.utf16.txt";				
				if(locale.equals("zh-cn")) {
					translatesrc="zhs.translate.utf16.txt";					
				}				
				System.out.println("Chinese variant: <"+translatesrc+">");
				translations = loadProperties("/"+translatesrc,UTF16,"=");				
			}
			else {
				translations = loadProperties("/translate.utf8.txt",UTF8,"=");	
			}
		}
		else {
			translations = loadProperties("/translate.utf8.txt",UTF8,"=");			
		}
	}

	public static String translate(String key)
	{	
		// Before initialize this returns NOTRANS-key. A key with no entry comes back unchanged, so
		// untranslated labels still show.
		String rv="*tr*";
		try {
			if(translations == null) {
				return "NOTRANS-"+key;
			}
		rv=(String)translations.get(key);
		if(rv== null) {
			rv=key;
		}
	}
		catch(Exception e) {
			System.out.println("Exception in getTrans for key <"+key+"> :"+e.getMessage());
		}
		return rv;
	}

	private final static int ASCII = 50;
	private final static int UTF8= 100;
	private final static int UTF16=200;
}
