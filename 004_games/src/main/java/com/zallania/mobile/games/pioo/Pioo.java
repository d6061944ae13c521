/*
 * The MIDlet entry point of the game: on first start it picks and loads a translation file, reads
 * settings and version properties, creates the high-score table and level set, and shows the title
 * screen. handleAction is the central dispatcher, keyed by integer mode codes that arrive from
 * MenuList rows (each row carries an ok and a back code), from the forms' commands and from
 * HighScores. Screens share one canvas that is created on first use, and a single MenuList is
 * rebuilt for every menu id. currentMode records the last menu shown so that BACK on any form
 * returns to it.
 */
package com.zallania.mobile.games.pioo;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import com.zallania.mobile.games.common.MenuList;
import com.zallania.mobile.games.common.ScreenHandler;
import com.zallania.mobile.games.common.Util;

// this is the main pioo application class
public class Pioo
extends MIDlet
implements ScreenHandler, CommandListener {

    // translations
    public static Hashtable translations = null;
    /**
     * Keys from settings.props with version.props merged in; loadSettings parses them into the
     * static flags below.
     */
    public static Hashtable settings = null;
    // properties loading
    Util loader = null;
    // game state and objects used for drawing on screen:
    public Canvas gameCanvas = null;
    /**
     * Default until initGame replaces it with Util.detectPhoneType; showScreen passes it to
     * Util.createCanvas.
     */
    int phoneType = 500;
    public boolean paused = false;
    // game settings:
    public static int loadIcons = 0;
    public static int screenSize = 0;
    public static int colorMode = 0;
    public static int soundSetting = 0;
    public static int transparency = 0;
    public static int demoMode = 0;
    /**
     * Ends up 1 only when the settings ask for it and isClipBugPresent confirms it for this
     * platform.
     */
    public static int clipBugFlag = 0;
    public static int textFromTop = 0;
    public static int modeFlag = 0;
    public static int levelFlag = 0;
    public static int modeEasy = 1;
    public static int modeHard = 2;
    public static String publisher = "publisher.example";
    public Levels game = null;
    public HighScores highScores = null;
    private TitleScreen titleScreen = null;
    private PlayScreen playScreen = null;
    public Display display = null;
    public boolean soundEnabled = true;
    public int difficulty = 0;
    private MenuList menu = null;
    /**
     * Menu id last given to showMenu; BACK on a form calls handleAction with it, and -1000 matches
     * no case, so BACK before any menu was shown does nothing.
     */
    int currentMode = -1000;

    // application callback
    public void startApp() {
        // A resume after pauseApp calls startApp again; the game set up by the first start goes on.
        if (game != null) {
            return;
        }
        System.out.println("进入游戏..");
        display = Display.getDisplay(this);
        Util.display = Display.getDisplay(this);
        loader = new Util();

        // pre-load translation strings:
        String locale = System.getProperty("microedition.locale");
        // Lowercased so that a locale of "zh-CN" matches the "zh-cn" test below.
        if (locale != null) {
            locale = locale.toLowerCase();
        }

        // Becomes the prefix of the translation file: with Target-Language "zh" and locale "zh-cn"
        // it is "zhs." and the file is "/zhs.translate.unicode.props"; any other zh locale gives
        // "" and the default "/translate.unicode.props"; a non-zh locale gives "en."; without that
        // property it stays "".
        String linguaCode = "";
        String appLanguage = this.getAppProperty("Target-Language");
        if ("zh".equals(appLanguage)) {
            System.out.println("** Chinese version: " + locale);
            if (locale != null && locale.startsWith("zh")) {
                String variant = "";
                if (locale.equals("zh-cn")) {
                    variant = "zhs";    // simplified
                }

                linguaCode = variant;
            } else {
                linguaCode = "en";
            }

            System.out.println("Chinese variant: <" + linguaCode + ">");

            if (linguaCode.length() > 0) {
                linguaCode += ".";
            }
        }

        System.out.println("Translate prefix: " + linguaCode);

        // Translations are loaded before any menu or form text is built, since translate returns
        // placeholders while the table is null.
        translations = loader.loadProperties("/" + linguaCode + "translate.unicode.props", true);
        settings = loader.loadProperties("/settings.props", false);
        // version.props keys are added into the same table, so one lookup covers both files.
        settings = loader.loadPropertiesInto("/version.props", settings, false);
        loadSettings();
        initGame();
    }

    public boolean isClipBugPresent() {
        // True when the platform property is missing or is exactly "j2me"; any other platform name
        // returns false.
        String platform = System.getProperty("microedition.platform");
        boolean clipBug = true;
        if (platform != null) {
            if (platform.compareTo("j2me") != 0) {
                clipBug = false;
            }
        }
        System.out.println("3410 CLIP MODE BUG:" + clipBug);
        return clipBug;
    }

    public void loadSettings() {
        try {
            // Integer.parseInt throws on a missing key, so every key up to CLIP_BUG must be
            // present; the first failure skips all later assignments, publisher included, while
            // values already parsed stay set.
            screenSize = Integer.parseInt((String) settings.get("SCREENSIZE"));
            soundSetting = Integer.parseInt((String) settings.get("sound"));
            transparency = Integer.parseInt((String) settings.get("transp"));
            colorMode = Integer.parseInt((String) settings.get("COLOR_MODE"));
            loadIcons = Integer.parseInt((String) settings.get("LOAD_ICONS"));
            demoMode = Integer.parseInt((String) settings.get("DEMO"));
            clipBugFlag = Integer.parseInt((String) settings.get("CLIP_BUG"));
            if (clipBugFlag == 1) {
                if (isClipBugPresent()) {
                    clipBugFlag = 1;
                } else {
                    clipBugFlag = 0;
                }
            }
            // This key is optional; textFromTop stays 0 when it is absent.
            if (settings.get("TEXT_FROM_TOP") != null) {
                textFromTop = Integer.parseInt((String) settings.get("TEXT_FROM_TOP"));
            }
            System.out.println("Text from top? (siemens):" + textFromTop);
            publisher = this.getAppProperty("Publisher");
            System.out.println("Publisher:" + publisher);
        } catch (Exception e) {
            System.out.println("Error reading prefs:" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void pauseApp() {
        // Only the play screen is paused; the early return in startApp keeps a resume from
        // rebuilding the game.
        setMenuPaused(true);
    }

    public void destroyApp(boolean unconditional) {
    }

    public void quit() {
        this.destroyApp(false);
        notifyDestroyed();
    }

    public void initGame() {
        phoneType = Util.detectPhoneType();
        System.out.println("Phone type:" + phoneType);
        // Mode 20 shows the title screen in mode 0, the first thing the player sees.
        highScores = new HighScores(this);
        game = new Levels(this);
        handleAction(20, 0);
    }

    // shows a screen on the shared game canvas
    public void showScreen(ScreenHandler screen) {
        try {
            // One canvas is created on first use and shared by every screen; it must also be a
            // ScreenHandler, or the cast throws and an alert is shown instead.
            if (gameCanvas == null) {
                gameCanvas = Util.createCanvas(phoneType);
            }

            ((ScreenHandler) gameCanvas).onScreenChanged(screen);
            screen.onCanvasReady(gameCanvas);
            // Set the canvas as current scene
            display.setCurrent(gameCanvas);
        } catch (Exception e) {
            Util.showAlert("ERROR", "error loading/casting canvas class:" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void showMenu(int menuId) {
        currentMode = menuId;
        // The menu is built once, so whether it shows icons is fixed by loadIcons at that moment.
        if (menu == null) {
            if (loadIcons == 0) {
                menu = new MenuList("Pioo", false);
            } else {
                menu = new MenuList("Pioo", true);
            }
        }

        // Every call rebuilds the rows from scratch for the requested menu id; an id with no case
        // leaves an empty list.
        menu.clearItems();

        // right/left and their params become the back action and value of every row; left stays 0,
        // so back on the main menu goes to mode 0, the title screen.
        int right = 0;
        int rightParam = 0;
        int left = 0;
        int leftParam = 0;

        switch (menuId) {
            case 3: // show main menu:
                right = 0;
                rightParam = 0;
                menu.setTitle("蛋蛋回家");
                // Arguments are icon id, label, ok action, ok value, back action, back value; e.g.
                // NEW_GAME runs mode 2 with level index 0.
                menu.addItem(0, translate("NEW_GAME"), 2, 0, left, leftParam);
                menu.addItem(1, translate("GOTO_LEVEL"), 5, 0, left, leftParam);
                menu.addItem(2, translate("HIGHSCORES"), 21, 0, left, leftParam);

                if (soundSetting == 1) {
                    if (soundEnabled) {
                        // Value 0 tells mode 933 to rebuild the main menu after toggling sound.
                        menu.addItem(9, translate("SOUND_ON"), 933, 0, left, leftParam);
                    } else {
                        menu.addItem(9, translate("SOUND_OFF"), 933, 0, left, leftParam);
                    }
                }
                // A difficulty outside 0..2 adds no item.
                switch (difficulty) {
                    case 0:
                        menu.addItem(10, translate("DIFF_EASY"), 934, 0, left, leftParam);
                        break;
                    case 1:
                        menu.addItem(10, translate("DIFF_NORMAL"), 934, 0, left, leftParam);
                        break;
                    case 2:
                        menu.addItem(10, translate("DIFF_HARD"), 934, 0, left, leftParam);
                        break;
                }

                menu.addItem(3, translate("LEVEL_SHORT") + ": " + game.level, 7, 0, left, leftParam);
                if (game.hasCustomLevels) {
                    menu.addItem(7, "自建关卡..", 6, 0, left, leftParam);
                }

                menu.addItem(8, translate("INSTRUCTIONS"), 44, 0, left, leftParam);
                menu.addItem(1, translate("ABOUT"), 45, 0, left, leftParam);
                menu.addItem(6, translate("EXIT"), 935, 0, left, leftParam);
                break;
            case 4: // pause menu
                // Back on the pause menu runs mode 11, which resumes play.
                right = 11;
                rightParam = 0;
                menu.setTitle(translate("GAME_PAUSED"));
                menu.addItem(0, translate("CONTINUE"), 11, 0, right, rightParam);
                menu.addItem(4, translate("GIVE_UP"), 10, 0, right, rightParam);
                menu.addItem(5, translate("ZOOM"), 12, 0, right, rightParam);
                if (soundSetting == 1) {
                    if (soundEnabled) {
                        // Value 1 tells mode 933 to rebuild the pause menu rather than the main
                        // menu.
                        menu.addItem(9, translate("SOUND_ON"), 933, 1, right, rightParam);
                    } else {
                        menu.addItem(9, translate("SOUND_OFF"), 933, 1, right, rightParam);
                    }
                }

                menu.addItem(8, translate("INSTRUCTIONS"), 44, 0, right, rightParam);
                // Action 0 leaves the game for the title screen.
                menu.addItem(6, translate("END_GAME"), 0, 0, right, rightParam);
                if (game.hasCustomLevels) {
                    menu.addItem(7, "自建关卡", 333, game.currentLevel(), right, rightParam);
                }
                break;
            case 5: // level menu
                right = 3;
                rightParam = 0;
                menu.setTitle(translate("SELECT_LEVEL"));
                int counter = 0;
                for (int i = 0; i != game.levelCount(); i++) {
                    // The ok value is the zero-based level index handed to mode 2, while the label
                    // shows it one-based.
                    menu.addItem(1, translate("LEVEL") + " " + (i + 1), 2, i, right, rightParam);
                    counter++;
                }

                // counter is 0 only when there are no levels; then one row leads back to the main
                // menu.
                if (counter == 0) {
                    menu.addItem(1, "[无自建关卡]", 3, 0, right, rightParam);
                }
                break;
            case 6: // level editor menu
                // With no play screen, back goes to the main menu; otherwise it resumes play
                // through mode 11.
                if (playScreen == null) {
                    right = 3;
                } else {
                    right = 11;
                }
                rightParam = 0;
                menu.setTitle("自建关卡");
                for (int i = 0; i != game.levelCount(); i++) {
                    menu.addItem(0, "编辑关卡" + (i + 1), 333, i, right, rightParam);
                }
                menu.addItem(7, "添加关卡", 202, 0, right, rightParam);

                // Test, delete and save appear only when at least one level exists, and they act
                // on the current level, labelled one-based.
                if (game.levelCount() > 0) {
                    menu.addItem(0, "测试关卡" + (game.currentLevel() + 1), 2, game.currentLevel(), right, rightParam);
                    menu.addItem(4, "删除关卡" + (game.currentLevel() + 1), 203, game.currentLevel(), right, rightParam);
                    menu.addItem(1, "保存自建关卡", 205, 0, right, rightParam);
                }

                menu.addItem(8, translate("INSTRUCTIONS"), 46, 0, right, rightParam);
                menu.addItem(6, translate("EXIT"), 3, 0, right, rightParam);
                break;
            case 7: // level set menu
                right = 3;
                rightParam = 0;
                menu.setTitle("关卡模式");
                // Value 0 makes mode 200 load set "1", value 1 loads set "2".
                if (demoMode == 1) {
                    menu.addItem(0, "Demo", 200, 0, right, rightParam);
                } else {
                    menu.addItem(0, "原有", 200, 0, right, rightParam);
                }
                menu.addItem(7, "自建", 200, 1, right, rightParam);

                break;
        }
        // Listener and command listener are set after every rebuild, before the menu is made
        // current.
        menu.setListener(this);
        menu.activate();
        display.setCurrent(menu);
    }

    // hides a screen
    public void hideScreen(ScreenHandler screen) {
        // A null screen is skipped; otherwise the screen gets one more onTick, and the title or
        // play reference is dropped so the next request creates a fresh instance. Any other screen
        // is ticked but nothing is cleared.
        if (screen == null) {
            return;
        }
        screen.onTick();
        if (screen.equals(titleScreen)) {
            titleScreen = null;
        } else if (screen.equals(playScreen)) {
            playScreen = null;
        }
    }

    // hides other screens according to which screen we're about to show
    public void closeScreenFor(int screenId) {
        // 6001 and 6003 drop the play screen, 6002 and 6004 the title screen; other ids do
        // nothing.
        switch (screenId) {
            case 6001:
            case 6003:
                hideScreen(playScreen);
                break;
            case 6002:
            case 6004:
                hideScreen(titleScreen);
                break;
        }
    }

    public String getVersionInfo() {
        StringBuffer temp = new StringBuffer();
        temp.append("蛋蛋回家\n");
        // getAppProperty values are appended as they come back; a missing one appends "null".
        temp.append("版本").append(this.getAppProperty("MIDlet-Version")).append("\n");
        temp.append("Alex(无名)汉化\n");
        temp.append("www.site.example\n");
        temp.append("Example Games开发").append(" \n");
        temp.append(this.getAppProperty("Publisher")).append("\n");
        temp.append("程序美工: Sam Lee\n");
        temp.append("音乐: J.-S. Bach & W.A. Mozart").append("\n(c) Example Ltd 2003");
        temp.append("\n特别献给:");
        temp.append(this.getAppProperty("Build"));
        return temp.toString();
    }

    // menu and command actions handler
    public void handleAction(int mode, int param) {
        // Dispatches a mode code; an exception in any branch is shown as an alert naming the mode.
        try {
            switch (mode) {
                // play screen:
                case 2:
                case 10:
                case 11:
                case 12:
                case 333:
                    // One play screen is kept across modes 2, 10, 11, 12 and 333; it is shown
                    // first and the title screen dropped afterwards.
                    if (playScreen == null) {
                        playScreen = new PlayScreen();
                        playScreen.setOwner(this);
                    }
                    showScreen(playScreen);
                    closeScreenFor(6002);
                    switch (mode) {
                        case 2:
                            setPaused(false);
                            playScreen.resetLevel();
                            // A param of 0 skips the 7791 call, so level index 0 relies on
                            // resetLevel alone.
                            if (param != 0) {
                                playScreen.handleAction(7791, param);
                            }
                            break;
                        case 10:
                            playScreen.handleAction(7780, 0);
                            break;
                        case 12:
                            playScreen.handleAction(7790, 0);
                            break;
                        case 333:
                            // 333 (edit level) sets this app's paused flag, while 2 clears it;
                            // both then reset the level and pass a non-zero level index.
                            setPaused(true);
                            playScreen.resetLevel();
                            if (param != 0) {
                                playScreen.handleAction(7791, param);
                            }
                            break;
                    }
                    // Every play mode ends by unpausing the play screen itself, which is all that
                    // mode 11 (continue) does.
                    playScreen.setPaused(false);
                    break;
                // title screen
                case 20:
                    // Modes 20, 0 and 21 differ only in the title mode they set (0, 1, 2) and in
                    // 21 also passing the high scores; the play screen is dropped after the title
                    // screen is shown.
                    if (titleScreen == null) {
                        titleScreen = new TitleScreen();
                        titleScreen.setOwner(this);
                    }
                    showScreen(titleScreen);
                    titleScreen.setMode(0);
                    closeScreenFor(6001);
                    titleScreen.start();
                    break;

                case 0:
                    if (titleScreen == null) {
                        titleScreen = new TitleScreen();
                        titleScreen.setOwner(this);
                    }
                    showScreen(titleScreen);
                    titleScreen.setMode(1);
                    closeScreenFor(6001);
                    titleScreen.start();
                    break;
                // show highscores:
                case 21:
                    if (titleScreen == null) {
                        titleScreen = new TitleScreen();
                        titleScreen.setOwner(this);
                    }
                    showScreen(titleScreen);
                    titleScreen.setMode(2);
                    titleScreen.setHighScores(highScores);
                    closeScreenFor(6001);
                    titleScreen.start();
                    break;

                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    // The cursor is read before showMenu rebuilds the rows, since clearItems
                    // discards it; it is restored only when param is 50000.
                    int selected = 0;
                    if (menu != null) {
                        selected = menu.getSelectedIndex();
                    }
                    closeScreenFor(6004); // close title screen
                    showMenu(mode);
                    if (param == 50000) // keep the selection after a setting change
                    {
                        if (menu != null) {
                            menu.setSelectedIndex(selected, true);
                        }
                    }
                    break;

                case 200:
                    // Param 1 loads level set "2", any other value set "1", then the main menu is
                    // shown.
                    switch (param) {
                        case 1:
                            game.loadLevelSet("2");
                            break;
                        default:
                            game.loadLevelSet("1");
                            break;
                    }

                    handleAction(3, 0);
                    break;
                case 202: // add level
                    setPaused(true);
                    game.addLevel();
                    handleAction(6, 0);
                    break;
                case 203: // delete level
                    game.deleteLevel(game.currentLevel());
                    handleAction(6, 0);
                    break;
                case 204: // prev level
                    game.previousLevel();
                    break;
                case 205: // save
                    game.saveLevels();
                    break;
                case 201:
                    // param is compared with offsets past the last level: with 4 levels (lastLevel
                    // 3), 4 adds, 5 tests the current level, 6 deletes, 7 saves, 8 goes to the
                    // previous level, and 0..3 edit that level through mode 333.
                    int lastLevel = game.levelCount() - 1;
                    if (param == lastLevel + 1) {
                        setPaused(true);
                        game.addLevel();
                        handleAction(6, 0);
                    } else if (param == lastLevel + 2) {
                        setPaused(false);
                        handleAction(2, game.currentLevel());
                    } else if (param == lastLevel + 3) {
                        game.deleteLevel(game.currentLevel());
                        handleAction(6, 0);
                    } else if (param == lastLevel + 4) {
                        game.saveLevels();
                    } else if (param == lastLevel + 5) {
                        game.previousLevel();
                    } else {
                        handleAction(333, param);
                    }
                    break;

                // show simple form with instructions:
                case 44:
                    // Instruction and about forms use this object as listener, so their BACK
                    // returns to currentMode.
                    Form form = new Form(translate("INSTRUCTIONS"));
                    form.append(translate("INSTRUCTIONS_FULL"));
                    form.addCommand(new Command(translate("BACK"), Command.BACK, 1));
                    form.setCommandListener(this);
                    display.setCurrent(form);
                    break;
                // show about:
                case 45:
                    Form aboutForm = new Form(translate("ABOUT"));
                    aboutForm.append(getVersionInfo());
                    aboutForm.addCommand(new Command(translate("BACK"), Command.BACK, 1));
                    aboutForm.setCommandListener(this);
                    display.setCurrent(aboutForm);
                    break;

                case 46:
                    // instructions of the level editor
                    Form form2 = new Form(translate("INSTRUCTIONS"));
                    form2.append(translate("INSTRUCTIONS_EDIT"));
                    form2.addCommand(new Command(translate("BACK"), Command.BACK, 1));
                    form2.setCommandListener(this);
                    display.setCurrent(form2);
                    break;

                case 933: // sound change
                    // Param 0 rebuilds the main menu and anything else the pause menu; 50000 keeps
                    // the cursor on the sound row.
                    soundEnabled = !soundEnabled;
                    if (param == 0) {
                        handleAction(3, 50000);
                    } else {
                        handleAction(4, 50000);
                    }
                    break;
                case 934: // diff change
                    // Cycles 0 → 1 → 2 → 0, then rebuilds the main menu with the cursor kept.
                    switch (difficulty) {
                        case 0:
                            difficulty = 1;
                            break;
                        case 1:
                            difficulty = 2;
                            break;
                        case 2:
                            difficulty = 0;
                            break;
                    }
                    handleAction(3, 50000);
                    break;

                // exit menu
                case 935:
                    // OK on this form reaches commandAction, which runs mode 936 and quits; BACK
                    // returns to the last menu.
                    Form exit = new Form(translate("EXIT"));
                    exit.append(translate("EXIT_SURE"));
                    exit.addCommand(new Command(translate("OK"), Command.OK, 1));
                    exit.addCommand(new Command(translate("BACK"), Command.BACK, 1));
                    exit.setCommandListener(this);
                    display.setCurrent(exit);
                    break;
                // exit:
                case 936:
                    this.quit();
                    break;
            }
        } catch (Exception ex) {
            Util.showAlert("Switch ERROR", "Err. Mode:(" + mode + ") Exc:" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void commandAction(Command command, Displayable displayable) {
        // Only form commands arrive here; command types other than BACK and OK are ignored.
        if (command.getCommandType() == Command.BACK) {
            handleAction(currentMode, 0);
        } else if (command.getCommandType() == Command.OK) {
            this.handleAction(936, 0);
        }
    }

    /**
     * This class takes the ScreenHandler callbacks but draws and reacts to nothing through them.
     */
    public void paintLayer(Graphics g) {
    }

    public void onSelectionChanged(int buttonId, int index) {
    }

    public void onTick() {
    }

    public void onKeyPressed(int keyCode) {
    }

    public void onKeyReleased(int keyCode) {
    }

    public void onRepaint(int layer) {
    }

    public void onPointerEvent(int x, int y) {
    }

    public void setMenuPaused(boolean paused) {
        // Pauses the play screen if one exists; with no play screen nothing happens.
        if (playScreen != null) {
            playScreen.setPaused(true);
        }
    }

    public void onScreenChanged(ScreenHandler screen) {
    }

    public void onCanvasReady(Canvas canvas) {
    }

    public void onMessage(String message) {
    }

    public void showDisplayable(Displayable view) {
        // Lets other classes, such as HighScores for its name box, replace the current display.
        display.setCurrent(view);
    }

    public static String translate(String key) {
        // Without a table every key returns "NOTRANS-" plus the key, e.g. "NOTRANS-EXIT"; a key
        // missing from the table returns itself, and an exception leaves "*tr*".
        String value = "*tr*";
        try {
            if (translations == null) {
                return "NOTRANS-" + key;
            }
            value = (String) translations.get(key);
            if (value == null) {
                value = key;
            }
        } catch (Exception e) {
            System.out.println("Exception in getTrans for key <" + key + "> :" + e.getMessage());
        }
        return value;
    }
}
