package com.zallania.mobile.games.pioo;

import com.zallania.mobile.games.common.GameListener;
import com.zallania.mobile.games.common.GameUtils;
import com.zallania.mobile.games.common.SelectionList;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class Pioo extends MIDlet implements GameListener, CommandListener {
	/**
	 * Loaded once by showCanvas from canvasName and shared between menu and game screens.
	 */
	public Canvas canvas = null; // main display or canvas
	String canvasName = "std.CanvasStandard";

	// flags
	public boolean paused = false; // game not paused at start
	public static int loadIcons = 0; // are we loading icons?
	public static int screenSize = 0;
	public static int colorMode = 0;
	public static int soundOn = 0; // sound on/off
	public static int transparency = 0;
	public static int demo = 0;
	public static int clipBug = 0;
	public static int textFromTop = 0;
	public static int zhLanguage = 0; // default to english
	public static int editorEnabled = 1; // level editor enabled by default

	public static int stateFlag = 0;

	public static int levelIndex = 0;

	public static int modeOne = 1;
	public static int modeTwo = 2;

	public static String publisher = "publisher.example";

	// --OBJECTS--
	public LevelSet levels = null;	// levelset object
	public HighScores highScores = null;

	private MenuScreen mainMenu = null;
	private GameScreen gameScreen = null;

	// --BOOLEAN FLAG TO ENABLE/DISABLE SOUND--
	public boolean soundEnabled = true;

	// --INT DIFFICULTY
	// here: 0 = easy, 1 = normal, 2 = hard
	public int difficulty = 0;

	private SelectionList menu = null;
	
	/**
	 * -1000 marks that no menu has been built yet.
	 */
	int currentMode = -1000;

	/**
	 * Startup method, called by MIDP on application start.
	 */
	public void startApp() {
		// A resume after pauseApp calls startApp again; the game set up by the first start goes on.
		if (levels != null) {
			return;
		}
		System.out.println("Starting pioo....");
		// first initialization steps
		GameUtils.initialize(this);
		// load all prefs, etc
		if (loadSettings() == false) {
			// invalid settings
			Alert msg = new Alert("Settings Error!");
			msg.setTimeout(Alert.FOREVER);
			msg.setType(AlertType.ERROR);
			Display.getDisplay(this).setCurrent(msg);
			// show error message to user
		} else {

			// load level set
			initLevels();
		}
	}

	public boolean isClipBugPlatform() {
		// The bug is assumed when the platform property is missing or is exactly "j2me". Any other
		// platform string clears it.
		boolean affected = true;
		String platform = System.getProperty("microedition.platform");
		if (platform != null && platform.compareTo("j2me") != 0)
			affected = false;
		System.out.println("3410 CLIP MODE BUG:" + affected);
		return affected;
	}

	/**
	 * Any value that is not a decimal integer, including null, makes parseInt throw. The catch
	 * then returns false, so startApp shows the settings alert instead of loading levels. Fields
	 * assigned before the failing key keep their new values.
	 */
	public boolean loadSettings() {
		try {
			// screen size
			screenSize = Integer.parseInt((String) GameUtils.settings.get("SCREENSIZE"));
			// sound control enabled
			soundOn = Integer.parseInt((String) GameUtils.settings.get("sound"));
			// transparency enabled?
			transparency = Integer.parseInt((String) GameUtils.settings.get("transp"));
			// color mode
			Pioo.colorMode = Integer.parseInt((String) GameUtils.settings.get("COLOR_MODE"));
			// icons?
			loadIcons = Integer.parseInt((String) GameUtils.settings.get("LOAD_ICONS"));
			// read what canvas our application uses
			canvasName = (String) GameUtils.settings.get("canvas");
			// demo mode?
			demo = Integer.parseInt((String) GameUtils.settings.get("DEMO"));
			// level editor
			if ("NOEDITOR".equals((String) GameUtils.settings.get("OPTION_1"))) {
				editorEnabled = 0;
			}
			// clipping bug (3410)?
			// this var is updated depending on the settings and on the platform check
			clipBug = Integer.parseInt((String) GameUtils.settings.get("CLIP_BUG"));
			// 1 means: check the platform
			if (clipBug == 1) {
				if (isClipBugPlatform())
					clipBug = 1; // detected
				else
					clipBug = 0; // normal phones
			}
			// language
			if ("zh".equals(GameUtils.settings.get("Target-Language"))) {
				zhLanguage = 1;
			}
			// text from top
			if (GameUtils.settings.get("TEXT_FROM_TOP") != null) {

				textFromTop = Integer.parseInt((String) GameUtils.settings.get("TEXT_FROM_TOP"));

			}
			System.out.println("Text from top? (siemens):" + textFromTop);
			// Publisher
			publisher = (String) GameUtils.settings.get("Publisher");
			System.out.println("Publisher:" + publisher);

		} catch (Exception e) {
			System.out.println("Error reading prefs:" + e.getMessage());
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Pauses the game.
	 */
	public void pauseApp() {
		// Only a running game screen is paused. Menus need nothing.
		pauseGame(true);
	}

	/**
	 * Destroys the app.
	 */
	public void destroyApp(boolean unconditional) {
	}

	/**
	 * This is called when the application is to exit.
	 */
	public void exitApp() {
		// MIDP does not call destroyApp after notifyDestroyed, so cleanup has to run first.
		destroyApp(false);
		notifyDestroyed();
	}

	/**
	 * Creates the highScores object if it does not exist yet.
	 */
	public void ensureHighScores() {
		// Created lazily, once. Later calls reuse the same instance.
		if (highScores == null) {
			System.out.println("Creating highscores...");
			highScores = new HighScores(this);
		}
	}

	/**
	 * Initializes all levels and shows the menu screen.
	 */
	public void initLevels() {
		levels = new LevelSet(this);
		handleCommand(20, 0);
	}

	// ---- MAIN MANAGEMENT METHODS --- 
	/**
	 * Shows Canvas object on the device screen. If no canvas
	 * was already created it creates the object.
	 */
	public void showCanvas(GameListener target) { // externally defined canvas (hopefully)
		try {
			// One canvas is loaded once and shared by every screen. Each call only re-points it to
			// the new target.
			if (canvas == null) { // ok, not created
				canvas = GameUtils.loadCanvas(canvasName);
				if (canvas == null) {
					Alert msg = new Alert("Error", "Incompatible/missing canvas: " + canvasName, null, null);
					msg.setTimeout(Alert.FOREVER);
					msg.setType(AlertType.ERROR);
					Display.getDisplay(this).setCurrent(msg);
					// Returning here leaves the target without a canvas and the error alert on
					// screen.
					return; // nothing to do here
				}
			}
			// The cast throws ClassCastException if the loaded canvas is not a GameListener. It is
			// caught below and reported with showMessage.
			target.attachCanvas(canvas); // give the canvas to the target listener
			((GameListener) canvas).attachListener(target); // attach the listener to the canvas!
			// show it!
			Display.getDisplay(this).setCurrent(canvas);
		} catch (Exception e) {
			GameUtils.showMessage("ERROR", "error loading/casting canvas class:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Builds and sets the menu according to the mode parameter.
	 * 
	 * @param mode
	 *            3=main menu, 4=pause menu, 5=level selection,
	 *            6=level editor, 7=level set selection
	 */
	public void buildMenu(int mode) {
		// Remembered so a form's BACK command can rebuild this same menu.
		currentMode = mode;
		if (menu == null) {
			menu = SelectionList.show(GameUtils.translate("pioo"), loadIcons != 0);
		}
		// The clear is static and list-wide, so every mode starts from an empty list.
		SelectionList.clear(); // remove all options
		switch (mode) {
		case 3 : // main menu
			menu.setTitle(GameUtils.translate("pioo"));
			// new game
			SelectionList.addItem(0, GameUtils.translate("NEW_GAME"), 2, 0, 0, 0);
			// goto level
			SelectionList.addItem(1, GameUtils.translate("GOTO_LEVEL"), 5, 0, 0, 0);
			// highscores
			SelectionList.addItem(2, GameUtils.translate("HIGHSCORES"), 21, 0, 0, 0);
			// toggle sound
			if (soundOn == 1) {
				if (soundEnabled == true)
					SelectionList.addItem(9, GameUtils.translate("SOUND_ON"), 933, 0, 0, 0);
				else
					SelectionList.addItem(9, GameUtils.translate("SOUND_OFF"), 933, 0, 0, 0);
			}
			// toggle difficulty

			switch (difficulty) {
			case 0 :
				SelectionList.addItem(10, GameUtils.translate("DIFF_EASY"), 934, 0, 0, 0);
				break;
			case 1 :
				SelectionList.addItem(10, GameUtils.translate("DIFF_NORMAL"), 934, 0, 0, 0);
				break;
			case 2 :
				SelectionList.addItem(10, GameUtils.translate("DIFF_HARD"), 934, 0, 0, 0);
				break;

			}

			// level set
			if (editorEnabled == 1) {
				// Only the names "all" and "custom" are replaced by translated labels. Other set
				// names are shown as stored.
				String levelSet = levels.levelSetName;
				if (levelSet.equals("all")) {
					levelSet = GameUtils.translate("playable");
				} else {
					if (levelSet.equals("custom"))
						levelSet = GameUtils.translate("editable");
				}

				// level set selection
				SelectionList.addItem(3, GameUtils.translate("LEVEL_SHORT") + ": " + levelSet, 7, 0, 0, 0);
				if (levels.editable) {
					// edit level
					SelectionList.addItem(7, "Edit Level...", 6, 0, 0, 0);
				}
			}

			// instructions
			SelectionList.addItem(8, GameUtils.translate("INSTRUCTIONS"), 44, 0, 0, 0);
			// about
			SelectionList.addItem(1, GameUtils.translate("ABOUT"), 45, 0, 0, 0);
			// exit
			SelectionList.addItem(6, GameUtils.translate("EXIT"), 935, 0, 0, 0);
			break;
		case 4 : // pause menu
			menu.setTitle(GameUtils.translate("GAME_PAUSED"));
			// continue
			SelectionList.addItem(0, GameUtils.translate("CONTINUE"), 11, 0, 11, 0);
			SelectionList.addItem(4, GameUtils.translate("GIVE_UP"), 10, 0, 11, 0);
			// zoom
			SelectionList.addItem(5, GameUtils.translate("ZOOM"), 12, 0, 11, 0);
			if (soundOn == 1) {
				// toggle sound
				if (soundEnabled == true)
					SelectionList.addItem(9, GameUtils.translate("SOUND_ON"), 933, 1, 11, 0);
				else
					SelectionList.addItem(9, GameUtils.translate("SOUND_OFF"), 933, 1, 11, 0);
			}
			// help
			SelectionList.addItem(8, GameUtils.translate("INSTRUCTIONS"), 44, 0, 11, 0);
			// end game
			SelectionList.addItem(6, GameUtils.translate("END_GAME"), 0, 0, 11, 0);
			if (levels.editable)
				SelectionList.addItem(7, "Edit Level", 333, levels.currentLevel(), 11, 0);
			break;

		case 5 : // level selection
			// This local count shadows the levels field, so inside this case the level set is
			// reached through this.levels.
			int levels = 0;
			menu.setTitle(GameUtils.translate("SELECT_LEVEL"));
			for (int i = 0; i != this.levels.levelCount(); i++) {
				SelectionList.addItem(1, GameUtils.translate("LEVEL") + " " + (i + 1), 2, i, 3, 0);
				levels++;
			}
			// Keeps the list from being empty when the set has no levels.
			if (levels == 0)
				SelectionList.addItem(1, "[ NO LEVELS ]", 3, 0, 3, 0);
			break;

		case 6 :
			// level edition
			int backCmd = 11;
			if (gameScreen == null)
				backCmd = 3;
			menu.setTitle("Edit Level");
			// pick a level
			for (int i = 0; i != this.levels.levelCount(); i++) {
				SelectionList.addItem(0, "Ed.Level " + (i + 1), 333, i, backCmd, 0);
			}
			// add a new level, play current, delete this level
			SelectionList.addItem(7, "Add Level", 202, 0, backCmd, 0);
			if (this.levels.levelCount() > 0) {
				SelectionList.addItem(0, "Test Level " + (this.levels.currentLevel() + 1), 2, this.levels.currentLevel(), backCmd, 0);
				SelectionList.addItem(4, "Del. Lev " + (this.levels.currentLevel() + 1), 203, this.levels.currentLevel(), backCmd, 0);
				// save levels
				SelectionList.addItem(1, "SAVE Levels", 205, 0, backCmd, 0);
			}
			// instructions
			SelectionList.addItem(8, GameUtils.translate("INSTRUCTIONS"), 46, 0, backCmd, 0);
			// exit level editor
			SelectionList.addItem(6, GameUtils.translate("EXIT"), 3, 0, backCmd, 0);
			break;
		case 7 : // level set selection
			menu.setTitle(GameUtils.translate("LEVEL_BANK"));
			// first level set, from std levels
			if (demo == 1) {
				// Demo mode changes only the label. Both entries send 200 with param 0.
				SelectionList.addItem(0, "Demo", 200, 0, 3, 0);
			} else
				SelectionList.addItem(0, GameUtils.translate("playable"), 200, 0, 3, 0);
			// second level set, from custom levels
			SelectionList.addItem(7, GameUtils.translate("editable"), 200, 1, 3, 0);
			break;

		default :
			// empty
		}
		SelectionList.setListener(this);
		menu.selectFirst();
		Display.getDisplay(this).setCurrent(menu);
	}

	/**
	 * Lets the given screen do a last update and drops the reference to it
	 * if it is the menu screen or the game screen.
	 */

	public void releaseScreen(GameListener screen) {
		// try some clean ups
		if (screen == null)
			return;
		screen.update(); // request last update
		// Only this object's own reference can be cleared, so the matching field is set to null to
		// let the screen be collected.
		if (screen.equals(mainMenu)) {
			mainMenu = null; // note that screen is internal to this scope, "screen=null" does nothing !
		} else if (screen.equals(gameScreen)) {
			gameScreen = null;
		}
	}

	/**
	 * Clean up the existing canvas (for recall by the garbage collector).
	 * 
	 * @param what
	 *            what screen to dismiss (6001, 6003=game screen,
	 *            6002, 6004=menu screen)
	 */
	public void dismissScreen(int what) {
		// Each screen has two codes with the same effect. Unknown codes do nothing.
		switch (what) {
		case 6001 :
		case 6003 : // game clean up
			releaseScreen(gameScreen);
			break;
		case 6002 :
		case 6004 : // menu clean up
			releaseScreen(mainMenu);
			break;
		}
	}

	/**
	 * Returns the about text.
	 */
	public String aboutText() {
		// Missing settings or app properties are concatenated as the text "null".
		return GameUtils.translate("pioo") + " \n" + GameUtils.translate("VERSION") + ":"
		+ getAppProperty("MIDlet-Version") + " \n" + GameUtils.translate("DEVELOPED") + ":" + " \nExample Studio" + " \n"
		+ GameUtils.translate("PUBLISHED") + ":" + " \n" + "" + GameUtils.settings.get("Publisher")
		+ " \nCode & Gfx:\nAlex Sample " + " \n" + GameUtils.translate("MUSIC") + ": J.-S. Bach & W.A. Mozart" + "\n(c) Example Studio\n2003"
		+ " \nV.Code:" + GameUtils.settings.get("Build");
	}

	/**
	 * Basic command handler method. Depending on the command received from a menu
	 * or gameScreen special actions are triggered.
	 * 
	 * @param cmd
	 *            command for the handler
	 * @param param
	 *            command parameter
	 */
	public void handleCommand(int cmd, int param) {
		try {
			switch (cmd) {

			case 0 : // menu screen, mode 1

				if (mainMenu == null) { // create menu if needed
					mainMenu = new MenuScreen();
					mainMenu.setOwner((Object) this);
				}
				// The shared canvas is handed to the menu screen first, so releaseScreen's last
				// update of the game screen runs after the game has lost the canvas.
				this.showCanvas(mainMenu);
				mainMenu.setMode(1);
				dismissScreen(6001);
				mainMenu.start();
				break;

			case 20 : // menu screen, mode 0 (on startup)

				if (mainMenu == null) { // create menu if needed
					mainMenu = new MenuScreen();
					mainMenu.setOwner((Object) this);
				}
				this.showCanvas(mainMenu);
				mainMenu.setMode(0);
				dismissScreen(6001);
				mainMenu.start();
				break;

			case 21 : // show highscores

				if (mainMenu == null) { // create menu if needed
					mainMenu = new MenuScreen();
					mainMenu.setOwner((Object) this);
				}
				this.showCanvas(mainMenu);
				mainMenu.setMode(2);
				dismissScreen(6001);
				mainMenu.start();
				break;

			case 2 : // start or test a level
			case 10 : // give up
			case 11 : // continue playing
			case 12 : // zoom
			case 333 : // edit a level
				// prepare/create/activate engine
				if (gameScreen == null) { // create game screen if needed
					gameScreen = new GameScreen();
					gameScreen.setOwner((Object) this);
				}
				// Same order as the menu cases: attach the game screen to the canvas, then release
				// the menu screen.
				this.showCanvas(gameScreen);
				dismissScreen(6002);
				// depending on command type ...
				switch (cmd) {
				case 2 : // unpause game & startNewLevel

					// Starting a level unpauses the game, while editing (333) pauses it before
					// startLevel. A nonzero param is passed on as the level through 7791.
					this.setPaused(false);
					gameScreen.startLevel();
					if (param != 0)
						gameScreen.handleCommand(7791, param);
					break;
				case 10 : // give up
					gameScreen.handleCommand(7780, 0);
					break;
				case 333 : 	// edit level (with custom level index)
					this.setPaused(true);
					gameScreen.startLevel();
					if (param != 0)
						gameScreen.handleCommand(7791, param);
					break;
				case 12 : // set zoom-mode
					gameScreen.handleCommand(7790, 0);
					break;
				}
				// unpause engine (which continues canvas updates)
				gameScreen.pauseGame(false);
				break;
			case 3 : // menus
			case 4 :
			case 5 :
			case 6 :
			case 7 :
				// Read the selection before buildMenu, which moves it to the first item. It is
				// restored only when param is 50000, and it stays 0 while no menu exists yet.
				int oldSel = 0;
				if (menu != null)
					oldSel = menu.getSelectedIndex();
				dismissScreen(6004);
				// re-build menu
				buildMenu(cmd);
				if (param == 50000 && menu != null) // 50000 = keep the previous selection
					menu.setSelectedIndex(oldSel, true);
				break;
			case 44 :
				Form formHlp;
				formHlp = new Form(GameUtils.translate("INSTRUCTIONS"));
				formHlp.append(GameUtils.translate("INSTRUCTIONS_FULL"));
				Command backCmdHlp = new Command(GameUtils.translate("BACK"), Command.BACK, 1);
				formHlp.addCommand(backCmdHlp);
				formHlp.setCommandListener(this);
				Display.getDisplay(this).setCurrent(formHlp);
				break;
			case 45 :
				// call an about dialog
				Form about = new Form(GameUtils.translate("ABOUT"));
				about.append(aboutText());
				Command backCmd2 = new Command(GameUtils.translate("BACK"), Command.BACK, 1);
				about.addCommand(backCmd2);
				about.setCommandListener(this);
				// and show it
				Display.getDisplay(this).setCurrent(about);
				break;
			case 935 : // confirm exit
				Form exitForm = new Form(GameUtils.translate("EXIT"));
				exitForm.append(GameUtils.translate("EXIT_SURE"));
				Command okCmd = new Command(GameUtils.translate("OK"), Command.OK, 1);
				exitForm.addCommand(okCmd);
				Command backCmd4 = new Command(GameUtils.translate("BACK"), Command.BACK, 1);
				exitForm.addCommand(backCmd4);
				exitForm.setCommandListener(this);
				Display.getDisplay(this).setCurrent(exitForm);
				break;

			// The pause menu's sound item is added with 1 and the main menu's with 0, so param
			// picks which menu is rebuilt. 50000 keeps the cursor on the toggled item.
			case 933 : // toggle sound
				soundEnabled = !soundEnabled;
				if (param == 0)
					handleCommand(3, 50000);
				else
					handleCommand(4, 50000);
				break;
			case 934 : // change difficulty
				// Cycles easy, normal, hard, then back to easy. A value outside 0 to 2 is left
				// unchanged.
				switch (difficulty) {
				case 0 :
					difficulty = 1;
					break;
				case 1 :
					difficulty = 2;
					break;
				case 2 :
					difficulty = 0;
					break;
				}
				handleCommand(3, 50000);
				break;

				//exit application
			case 936 :
				exitApp();
				break;

				// level set selection
			case 200 :
				// Only 1 loads the custom set. Every other param, including the demo entry's 0,
				// loads "all".
				switch (param) {
				case 1 :
					// load custom
					levels.loadLevelSet("custom");
					break;
				default :
					// load original
					levels.loadLevelSet("all");
					break;
				}
				// Back to the main menu with the first item selected, since param is not 50000.
				handleCommand(3, 0);
				break;
				// level editor : level selection
			case 201 :
				int last = levels.levelCount() - 1;
				// add level
				if (param == last + 1) {
					setPaused(true);
					levels.addLevel();
					handleCommand(6, 0);
				} else if (param == last + 2)
					// play
					{
					setPaused(false);
					handleCommand(2, levels.currentLevel());
				} else if (param == last + 3)
					// delete
					{
					levels.deleteLevel(levels.currentLevel());
					handleCommand(6, 0);
				} else if (param == last + 4)
					// save
					{
					levels.saveLevels();
				}
				// level selected - edit this level
				else if (param != last + 5) {
					handleCommand(333, param);
				}
				break;

			// Pause first so the editor opens on the new level without the game running.
			case 202 : // add level and pass control to the editor
				setPaused(true);
				levels.addLevel();
				handleCommand(6, 0);
				break;
			case 203 : // del level
				levels.deleteLevel(levels.currentLevel());
				handleCommand(6, 0);
				break;
			case 205 : // save levels
				levels.saveLevels();
				break;
			case 46 : // edit help menu
				Form formEd = new Form(GameUtils.translate("INSTRUCTIONS"));

				formEd.append(GameUtils.translate("INSTRUCTIONS_EDIT"));
				Command backCmdEd = new Command(GameUtils.translate("BACK"), Command.BACK, 1);
				formEd.addCommand(backCmdEd);
				formEd.setCommandListener(this);
				Display.getDisplay(this).setCurrent(formEd);
				break;
			default :
				break;
			}
		} catch (Exception e) {
			GameUtils.showMessage("Switch ERROR", "Err. Mode:(" + cmd + ") Exc:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Set pause state on/off.
	 * 
	 * @param p
	 *            boolean true for set pause.
	 */
	public void setPaused(boolean p) {
		paused = p;
	}

	/**
	 * Handles the commands of the forms: BACK returns to the current menu,
	 * OK exits the application.
	 */
	public void commandAction(Command command, Displayable displayable) {
		// currentMode is set only by buildMenu. At its initial -1000, handleCommand falls to
		// default and BACK does nothing.
		if (command.getCommandType() == Command.BACK) { // go back to the current menu
			handleCommand(currentMode, 0);
		} else if (command.getCommandType() == Command.OK) {
			handleCommand(936, 0);
		}
	}

	/**
	 * Pauses the GameScreen object, if there is one.
	 */
	public void pauseGame(boolean pause) {
		if (gameScreen != null)
			gameScreen.pauseGame(true);
	}

	/**
	 * Displays the object given in the parameter. Usually a Form to assist the
	 * user.
	 */
	public void showDisplayable(Displayable scr) {
		Display.getDisplay(this).setCurrent(scr);
	}

	public void paint(Graphics g) {
	}

	public void keyPressed(int keyCode) {
	}

	public void keyReleased(int keyCode) {
	}

	public void pointerPressed(int x) {
	}

	public void pointerDragged(int x, int y) {
	}

	public void update() {
	}

	public void attachListener(GameListener ml) {
	}

	public void attachCanvas(Canvas canvas) {
	}

	public void setTitleText(String s) {
	}

	public void pointerReleased(int x, int y) {
	}
}
