package com.zallania.mobile.games.rotoblur;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class RotoBlur extends MIDlet {

	private GameController controller=null;

	/**
	 * The controller is built on the first startApp; a resume after pause starts its splash
	 * screen again, which ends the animation thread of the run before.
	 */
	public void startApp() {
		if(controller==null){
			controller=new GameController();
			controller.setDisplay(Display.getDisplay(this));
		}
		controller.init();
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {

	}
}
