/*
 * Serves as the main List screen and owns the game view that is running. Its entries are rebuilt
 * for two states: a new-game menu when no game exists, and a shorter continue menu while one does.
 * commandAction turns the selected index into one option number shared by both menus, so each
 * action has a single case. The menu also holds the sound and music toggles that the game reads,
 * and it starts a game by having DeviceInfo wrap a new RotoSphereGame in the platform view.
 */
package com.zallania.mobile.games.rotosphere;

import com.zallania.mobile.games.common.GameView;
import com.zallania.mobile.games.common.DeviceInfo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

public final class MainMenu extends List implements
		javax.microedition.lcdui.CommandListener {
    private RotoSphereMidlet midlet;
	private Command okCommand = null;
	private Command backCommand = null;
    private GameView game = null;
	private int soundState = 1;
	private int musicState = 1;
	private boolean loading = false;
	/**
	 * Never changed from 1 here, so both menus include the sound and music entries.
	 */
	private byte hasSoundOptions = 1;

	public MainMenu(RotoSphereMidlet m) {
		super("RotoSphere", List.IMPLICIT);
		midlet = m;
		okCommand = new Command("OK", Command.SCREEN, 1);
		backCommand = new Command("Retour", Command.BACK, 2);
		addCommand(okCommand);
		setCommandListener(this);
		refreshMenu();
	}

	public final boolean isSoundOff() {
		// Both states start at 1, shown as on; each toggle flips every bit, so the values
		// alternate between 1 and -2. The game reads true here as muted.
		return soundState != 1;
	}

	public final boolean isMusicOff() {
		return musicState != 1;
	}

	public void onVisibilityChanged(boolean hidden) {
		if (game != null) game.onVisibilityChanged(hidden);
	}


	/**
	 * Holds this object's lock, which stopGame also takes while it stops the game.
	 */
	public final synchronized void refreshMenu() {
		if (game == null) {
			buildNewGameMenu();
		} else {
			buildContinueMenu();
		}
	}

	private final void buildContinueMenu() {
		// The count is read first and index 0 is deleted each time, because every delete shifts
		// the later entries down.
		int size = size();
		for (int i = 0; i < size; i++)
			delete(0);
		
		setTitle("RotoSphere");

        int idx = 0;
        insert(idx++, "Continuer", null);
        insert(idx++,"Quitter", null);
        // Sound and music entries appear only when hasSoundOptions is 1.
        if (hasSoundOptions == 1) insert(idx++,"Son:" + (soundState > 0 ? " on" : " off"), null);
        if (hasSoundOptions == 1) insert(idx++,"Musique:" + (musicState > 0 ? " on" : " off"), null);
	}

	private final void buildNewGameMenu() {
		int size = size();
		for (int i = 0; i < size; i++)
			delete(0);

		setTitle("RotoSphere");

        int idx = 0;
        insert(idx++,"Nouvelle partie", null);
        if (hasSoundOptions == 1) insert(idx++,"Son:" + (soundState > 0 ? " on" : " off"), null);
        if (hasSoundOptions == 1) insert(idx++,"Musique:" + (musicState > 0 ? " on" : " off"), null);
        insert(idx++,"Meilleur score", null);
		insert(idx++, "Instructions", null);
		insert(idx++, "A propos", null);
        insert(idx++,"Exit", null);
	}

	/**
	 * Stops any game, drops it, and asks for garbage collection so that its memory can be freed
	 * before the next screen.
	 */
	public final void stopGame() {
		synchronized (this) {
			if (this.game != null) this.game.stop();
		}
        this.game = null;
		System.gc();
	}


	public final void commandAction(Command c, Displayable d) {
		// With sound options, the seven-entry menu gives options 1 to 7 directly, and the
		// four-entry continue menu becomes 8 to 11 (Continuer 8, Quitter 9, Son 10, Musique 11).
		// Without them, the two-entry continue menu gives 8 to 9, and the five-entry new-game menu
		// gives 12 to 16.
		int options = getSelectedIndex() + 1;
		// map the in-game menu entries onto options 8 and up
		if (hasSoundOptions == 1) {
			if (this.size() == 4) options += 7;
		} else {
			if (this.size() == 2) options += 7;
			else options += 11;
		}
		
		// The help, about and best-score forms share this listener, so their back command arrives
		// here. It is removed from the list because the about case also adds it to the list.
		if (c == backCommand) {
			removeCommand(backCommand);
			midlet.showScreen(this);
		} else {

			switch (options) {
            case 1 :
            case 12 : // Nouvelle partie
		                    // The loading flag ignores a second selection while a game is being
		                    // built; it is cleared only after start returns.
		                    if (loading) return;
		                    loading = true;
                            Form form = new Form("Chargement");
                            form.append("\n\n ");
                            form.append("Attendre...");
                            midlet.showScreen(form);
                            stopGame();

                            // These sizes were stored by an earlier createGame call (the splash
                            // screen's), because this game's own call comes later. With a 240x320
                            // screen, the offsets are ((240-176)>>1, (320-176)>>1) = (32, 72),
                            // which centres the 176-pixel area.
                            int width = DeviceInfo.getInstance().getClampedWidth();
                            int height = DeviceInfo.getInstance().getClampedHeight();
                            int screenWidth = DeviceInfo.getInstance().getRawWidth();
                            int screenHeight = DeviceInfo.getInstance().getRawHeight();
                            game = DeviceInfo.getInstance().createGame(
                                                new RotoSphereGame(midlet,
                                                                          (short)((screenWidth - width) >> 1),
                                                                          (short)((screenHeight - height) >> 1)));
                            game.start();
                            loading  = false;
			    break;
            case 2 :
            case 10: //Activer/désactiver son
		    	soundState = soundState ^ 0xffffffff;
		    	refreshMenu();
		    	// After the rebuild, the selection goes back to the toggled entry: position 1 in
		    	// the new-game menu, 2 in the continue menu.
		    	setSelectedIndex(options == 2 ? 1 : 2, true);
                    break;
            case 3 :
            case 11: //Activer/désactiver musique
	    		    	musicState = musicState ^ 0xffffffff;
			    	refreshMenu();
	    		    	// Music sits one position below sound: 2 in the new-game menu, 3 in the
	    		    	// continue menu.
	    		    	setSelectedIndex(options == 3 ? 2 : 3, true);
                    break;
            case 4 :
            case 13 : //High scores
	    		    showBestScore();
                    break;
            case 5:
            case 14 : // Aide
				form = new Form("Aide");
                        form.append("Utilisez la touche 5 ou action pour sauter.\n" +
                            "Suivez les flèches et restez loin des fantômes.\nPrenez les options magiques pour aller plus vite et être invincible pendant quelques secondes.\n\nBonne chance!");
				form.addCommand(backCommand);
				form.setCommandListener(this);
								midlet.showScreen(form);
					break;
						case 6:
						case 15: // A propos
							// Unlike help, this case also puts backCommand on the list itself; the
							// back branch above removes it.
							addCommand(backCommand);
                            form = new Form("A propos");
                            form.append("RotoSphere,\nPublié par Orbit Games\nCode:\nJ.Doe\nGfx:\nA.Smith\n(c)2003\n\nmobile.acme.example");
							form.addCommand(backCommand);
							form.setCommandListener(this);
								midlet.showScreen(form);
					break;
				case 7:
				case 16: // exit
						// The game is stopped here, then destroyApp releases the high scores and
						// the menu before the MIDlet ends.
						if (game != null) {
							game.stop();
							game = null;
							System.gc();
						}
                        midlet.destroyApp(true);
					break;
                case 8: // Continue!
                    	// Resume the game!
                    	if (game != null) {
                    		game.resume();
                    	    midlet.showScreen(game.getCanvas());
                    	}
                    break;

                // With game cleared, refreshMenu builds the new-game menu.
                case 9: // Quit!
                    {
                    	game.stop();
                        game = null;
                        System.gc();
                        
                        refreshMenu();
                    }
                    break;
			}
		}
	}

	public final void showBestScore() {
        // Stops any game first, so opening the scores ends a game in progress.
        stopGame();
		Form form = new Form("Meilleur score");
        form.append(midlet.getHighScoreText());
		form.addCommand(backCommand);
		form.setCommandListener(this);
		midlet.showScreen(form);
	}
}
