package com.zallania.mobile.games.rotoblur;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class RotoBlur extends MIDlet {

	private GameController controller=null;

	/**
	 * A new controller is built on every startApp, including a resume after pause.
	 */
	public void startApp() {
		controller=new GameController();
		controller.setDisplay(Display.getDisplay(this));
		controller.init();
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {

	}
}
