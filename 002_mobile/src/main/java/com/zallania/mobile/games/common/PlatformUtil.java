/*
 * Probes for platform classes by name: isApplet is true when the MIDP Canvas cannot be loaded, and
 * getPhoneType returns 501 when Nokia's FullCanvas can, else 500.
 */
package com.zallania.mobile.games.common;

public class PlatformUtil {
	public static boolean isApplet(){
		boolean bRet=true;
		try{
			Class.forName("javax.microedition.lcdui.Canvas");
			bRet=false;
		}catch(Exception ex){
		}
		return bRet;
	}
	
	public static int getPhoneType(){
		int phoneType=500;
		
		try{
			Class.forName("com.nokia.mid.ui.FullCanvas");
			phoneType=501;	
		}catch(Exception ex){
		}
		
		return phoneType;
	}
}
