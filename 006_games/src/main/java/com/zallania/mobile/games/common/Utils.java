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

/**
 * Utilities class with generic methods, can be used from anywhere (static methods).<br>
 *
 **/
public class Utils {
    public static MIDlet midlet = null;
    private static Alert alert = null;
    private static Display display = null;
    public static boolean alertShowing = false;

    /**
     * Translations strings
     */
    public static Hashtable translations = null;

    // Settings
    public static Hashtable settings = null;

    /**
     * Create the indicated Canvas by reflection
     *
     * @param className
     *            should be a class name in package
     *            com.zallania.mobile.games.common.opt
     * @return The instance of the Canvas as Canvas (superclass) or null if we
     *         had exception (will show error message)
     */
    public static Canvas createCanvas(final String className) {
        try {
            // The class must have a public no-argument constructor and extend Canvas; otherwise
            // the cast or newInstance throws and null is returned after the error alert.
            return (Canvas) Class
                    .forName("com.zallania.mobile.games.common.opt." + className)
                    .newInstance();
        } catch (final Exception e) {
            // Callers get null here, so they must check the result before showing or attaching the
            // canvas.
            Utils.showError("nocanvas", e);
            return null;
        }
    }

    /**
     * Load a properties file into a new hashtable
     *
     * @param resourcePropertyFile
     * @return
     */
    public static Hashtable loadProperties(final String resourcePropertyFile, final int encoding, final String separator) {
        return parseProperties(resourcePropertyFile, new Hashtable(), encoding, separator);
    }

    /**
     * Load/parse a properties file to the given hashtable (data is just appended/re-written)
     *
     * @param resourcePropertyFile path and name of the resource to parse
     * @param ht the hashtable to fill
     * @param encoding Encoding Type 50=platform encoding 100=UTF8 200=UTF16
     * @param separator Separator String for Key/Value pairs, for ex ":" or "="
     * @return the table passed in, filled with the parsed key/value pairs
     */
    public static Hashtable parseProperties(final String resourcePropertyFile, final Hashtable ht, final int encoding, final String separator) {
        String full = null;
        try {
            // loadResource returns null for a missing or empty file, so the decoders below receive
            // null and full may end up null.
            byte[] data = loadResource(resourcePropertyFile);
            // Any other encoding value leaves full null; the first indexOf then throws inside the
            // loop, which shows the parse alert and leaves the table unchanged.
            switch(encoding){
                case 50:
                    full = new String(data, System.getProperty("microedition.encoding"));
                    break;
                case 100:
                    full = decodeUtf8(data);
                    break;
                case 200:
                    full = decodeUtf16(data);
                    break;
            }
        } catch (Exception e) {
            // The table comes back as it was, so earlier entries survive a failed reload.
            Utils.showMessage("oops", "could NOT read properties:" + resourcePropertyFile + " : " + e.getMessage());
            return ht;
        }
        boolean finished = false;
        int pos = 0;
        String key="", value="";
        // Each pass reads one "key<separator>value" line. The key is taken from the current
        // position to the separator, and the value runs to the next newline or the end of the
        // text. Lines without a separator are not skipped as lines; their text becomes part of the
        // next key.
        do {
            try {
                int equals = full.indexOf(separator, pos);
                // This is the normal exit, taken when no separator is left after pos.
                if (equals < 0) break;
                key = full.substring(pos, equals).trim();
                // pos now points at the newline, which the trim of the next key removes. For
                // "a=1\nb=2" the first pass stores a→1 and the second pass stores b→2.
                pos = full.indexOf("\n", equals);
                if (pos < 0) pos = full.length();
                // This assumes a one-character separator, because the value starts one character
                // after the separator.
                value = full.substring(equals+1, pos).trim();
                if (value != null) {
                    // A repeated key overwrites the earlier value, so the last line wins.
                    ht.put(key, value.trim());
                }
                else System.out.println("WARNING NULL KEY : <" + key + ">  value: <" + value + ">");
            } catch (Exception e) {
                Utils.showMessage("ERROR", "Exception parsing props:" + e.getMessage() + " full:" + full);
                finished = true;
            }
        } while(!finished);
        return ht;
    }

    /**
     * Expects "r,g,b" with decimal parts; each part is masked to 8 bits and alpha is forced
     * opaque. For example, "255,0,16" gives 0xFFFF0010.
     */
    public static int parseColor(String c) {
        int i = 0;
        try {
            int comma1 = c.indexOf(",", 0);
            int comma2 = c.indexOf(",", comma1+1);
            String red = c.substring(0, comma1).trim();
            String green = c.substring(comma1+1, comma2).trim();
            String blue = c.substring(comma2+1,c.length()).trim();
            
            int r = Integer.parseInt(red);
            int g = Integer.parseInt(green);
            int b = Integer.parseInt(blue);
            // Values outside 0..255 are not rejected but are cut to their low 8 bits, so 256
            // becomes 0.
            i = 0xff << 24 | ((r & 0xff) << 16) | ((g & 0xff) << 8) | (b & 0xff);
        }        
        catch(Exception e) {
            Utils.showError("errparse:" + c, e);
        }
        // On any parse error an alert is shown and 0 is returned.
        return i;
    }

    /**
     * Decode UTF-8 String
     *
     * @return the decoded string or null in case of errors
     */
    public static String decodeUtf8(final byte[] data) {
        if (null == data)
            return null;
        try {
            final int length = data.length;
            // Prefix the two-byte length expected by readUTF
            final byte[] newData = new byte[length + 2];
            // readUTF reads a big-endian unsigned 16-bit length first, so the prefix stores the
            // byte count high byte first. For 300 bytes that is 0x01 and 0x2C.
            newData[0] = (byte) (length >>> 8);
            newData[1] = (byte) (length);

            System.arraycopy(data, 0, newData, 2, data.length);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(newData));
            // readUTF uses Java's modified UTF-8 and throws on malformed sequences, which yields
            // null here.
            return dis.readUTF();
        } catch (final Exception e) {
            Utils.showError("badutf8", e);
            return null;
        }
    }

    /**
     * Read UTF16 from a stream and return the read String. Exceptions other than EOF are printed.
     * 
     * @param is
     *            DataInputStream where to read. This will be left open at the end.
     * 
     * @return The string fetched from the stream
     */
    private static String readUnicode16(final DataInputStream is) {
        final StringBuffer ret = new StringBuffer();
        try {
            // The first char is always discarded as a byte-order mark, even if the data has none.
            // readChar is big-endian, so little-endian data is not swapped.
            is.readChar(); // drop BOM
            while (true) {
                // The loop ends only through EOFException. An odd trailing byte is dropped.
                ret.append(is.readChar());
            }
        } catch (final EOFException e) {
            // NOP - exception thrown by EOF is expected
        } catch (final Exception e) {
            System.out.println("Exception in readUnicode16:" + e.getMessage());
            e.printStackTrace();
        }
        return ret.toString();
    }

    /**
     * Decodes UTF-16 data to a String.
     * 
     * @param data
     * @return the decoded string, or null if data is null
     */
    public static String decodeUtf16(final byte[] data) {
        if (null == data)
            return null;
        // Capacity is sized to one char per two bytes.
        final StringBuffer ret = new StringBuffer(data.length / 2);
        try {
            try {
                final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                ret.append(readUnicode16(dis));
            } catch (final Exception e) {
                Utils.showError("badutf16", e);
            }
        } catch (final Throwable e) {
        }
        return ret.toString();
    }

    /**
     * Load a resource file from the jar
     *
     * @param path
     *            path of the resource (such as translated strings...)
     * @return byte[] of the file, or null if missing or empty
     */
    public static byte[] loadResource(final String path) {
        System.out.println("Loading resource:" + path);
        byte[] data = null;
        InputStream in = null;

        try {
            // Use jar
            if ((in = midlet.getClass().getResourceAsStream(path)) != null) {
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                final byte[] b = new byte[1024];
                int i = 0;

                // read returns -1 at the end. A zero-length read would also end the loop.
                while ((i = in.read(b, 0, 1024)) >= 1) {
                    out.write(b, 0, i);
                }

                // Check if we got any data
                if (out.size() > 0) {
                    data = out.toByteArray();
                }
                out.close();
            }
        } catch (final Exception e) {
            Utils.showError("loadrsrc:" + path, e);
            data = null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (final Exception e) {
            }
        }

        return data;
    }

    /**
     * Show an error message for the given exception
     *
     * @param code
     * @param e
     */
    public static void showError(final String code, final Throwable e) {
        // The alert body is the exception message, which may be null; showMessage then displays
        // "null".
        showMessage("ERR:" + code, e.getMessage());
    }

    /**
     * Show a message (modal style). Since looses display next command use Display.setCurrent(mypreviouscanvas).
     *
     * @param title
     * @param message
     */
    public static void showMessage(final String title, final String message) {
        System.out.println("Message:" + title + "," + message);
        // This requires midlet to be set by init. The alert replaces the current screen, and the
        // caller must restore its own Displayable afterwards.
        display = Display.getDisplay(midlet);
        if(display != null) {
            try {
                alert = new Alert(title);
                if(message==null) alert.setString("null");
                else alert.setString(message);
                alert.setTitle(title);

                alert.setTimeout(Alert.FOREVER);
                alert.setType(AlertType.ERROR);
                // This flag is only ever set to true here. Clearing it is left to whoever
                // dismisses the alert.
                alertShowing = true;
                display.setCurrent(alert);
            } catch(Exception e) {
                System.out.println("Exception in message - Utils!:");
                e.printStackTrace();
            }
        } else {
            System.out.println("No graphical message: display is null");
        }
    }

    /**
     * Called at MIDlet startAP.
     *
     * @param midlet
     */
    public static void init(final MIDlet midlet) {
        try {
            // This must come first, because loadResource and showMessage both depend on midlet.
            Utils.midlet = midlet;

            String propsDir = "/";
            // Load settings.props to set where to load settings & language from
        	Utils.settings = loadProperties(propsDir + "settings.props", 50, ":");

        	String lang = System.getProperty("microedition.locale");
        	if(lang!=null) lang=lang.toLowerCase();

            // Load translations: UTF-16 for Chinese variants, UTF-8 otherwise
        	String filename = "translate.utf8.txt";
	        // Hashtable.get returns null for a missing key, and the equals call accepts that null.
	        // If settings.props failed to load, settings is still a table, just an empty one.
	        if("zh".equals(settings.get("Target-Language"))){
	            System.out.println("** Chinese version: " + lang);
	            if(lang != null && lang.startsWith("zh")) {
            		// Only the exact locale "zh-cn" selects the simplified file. Other zh locales
            		// such as "zh-tw" get the other file, and both are decoded as UTF-16.
            		filename = lang.equals("zh-cn") ? "zhs.translate.utf16.txt" : "zh.translate.utf16.txt";
            		System.out.println("Chinese variant: <" + filename + ">");
            		
                    translations = Utils.loadProperties(propsDir + filename, 200, "=");
	            
            	} else {
            		translations = Utils.loadProperties(propsDir + filename, 100, "=");
            	}
        	} else {
                translations = Utils.loadProperties(propsDir + filename, 100, "=");
        	}
        } catch(Exception e) {
            showError("initutils", e);
        }
    }

    /**
     * Translate a key to the given string. If no translations are loaded,
     * return "NOTRANS-" plus the key. If the key is not found, return the key itself.
     *
     * @param str
     */
    public static String translate(final String str) {
        // This is returned only if the lookup throws.
        String st = "*tr*";
        try {
            if(translations == null) {
                // Avoid app crash later on
                st = "NOTRANS-" + str;
            } else {
                st = (String)translations.get(str);
                if(st==null) {
                    // A missing key falls back to the key itself, so untranslated text shows its
                    // key.
                    st = str;
                }
            }
        } catch(Exception e) {
            showError("transkey:" + str, e);
        }
        return st;
    }

}
