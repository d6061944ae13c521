/*
 * Starts the game: init detects the platform and shows the splash screen, which creates a
 * SplashScreen once, binds it to a canvas chosen for the phone type and starts it. setDisplay must
 * come before init, since loadCanvas makes the canvas current on that Display. Failures while
 * loading the canvas are reported through showAlert; any other exception in onCommand is
 * swallowed.
 */
package com.zallania.mobile.games.rotoblur;

import com.zallania.mobile.games.common.GameCanvas;
import com.zallania.mobile.games.common.GameLogic;
import com.zallania.mobile.games.common.PlatformUtil;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

public class GameController {
	private GameLogic gameScreen=null;
	private Display display=null;
	boolean applet=false;
	private Canvas canvas=null;
	String canvasClassName="";
	GameCanvas canvasHost=null;
	int phoneType=500;
	public boolean enabled=false;
	public GameController(){
	}
	
	 public void setDisplay(Display aDisplay) {
		  display = aDisplay;
	 }
	 
	 public void init(){
		 phoneType=PlatformUtil.getPhoneType();
		 applet=PlatformUtil.isApplet();
		 System.out.println("Phone type:"+phoneType);
		 System.out.println("Is applet?:"+applet);
		 onCommand(22,0);
	 }
	 
	 public void onCommand( int command,int status){
		 try{
			 switch (command) {
			 		 case 22:
			 			System.out.println("Showing splash...");
			 			
						if(gameScreen==null){
							gameScreen=new SplashScreen();
							// setHost must come before loadCanvas: binding calls setCanvas, which
							// loads the image through host and reports errors to it.
							gameScreen.setHost(this);
						}
						loadCanvas(gameScreen);
						gameScreen.start();
			 			break;
			  default:
					break;
			 }
		 }catch(Exception ex){
		 }
	 }
	 
	 public void loadCanvas(GameLogic game){
		 try{
			 switch(phoneType){
			 	case 501:
			 		canvasClassName="com.zallania.mobile.games.common.BaseCanvasNokia";
			 		break;
			 	default:
			 		canvasClassName="com.zallania.mobile.games.common.BaseCanvasStandard";
			 		break;
			 }
			 // Loading by name means BaseCanvasNokia, which extends the Nokia FullCanvas, is only
			 // loaded when getPhoneType found that class.
			 Object o=Class.forName(canvasClassName).newInstance();
			 canvasHost=(GameCanvas)o;
			 canvasHost.bindGame(game,display);
			 canvas=(Canvas)o;
			 display.setCurrent(canvas);
		 }catch(Exception ex){
			 showAlert("ERROR","error loading canvas class:"+canvasClassName+" : "+ex.getMessage());
		 }
	 }
	 
	 public void showAlert(String type,String text){
		 System.out.println("Message:"+type+","+text);

		 if(display!=null){
			 Alert alert = new Alert(type,text,null,null);
			 alert.setTimeout(Alert.FOREVER);
			 alert.setType(AlertType.INFO);
			 display.setCurrent(alert);
		 }
	 }
}
