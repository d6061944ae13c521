/*
 * Reads device settings into static flags once at start, then drives every screen through one
 * integer command dispatcher, onCommand. Menus are filled into a single reused OptionList by
 * buildMenu, and each item carries a command number and parameter that onCommand handles. Forms
 * for help, about and exit share Back and OK commands, which commandAction maps back to onCommand.
 * A SplashScreen and a PiooGameScreen share one Canvas created lazily by showGameCanvas, and
 * showing one closes the other through cleanScreens. startGame must create the LevelStore before
 * any menu reads levels.
 */
package com.zallania.mobile.games.pioo;

import com.zallania.mobile.games.common.GameListener;
import com.zallania.mobile.games.common.OptionList;
import com.zallania.mobile.games.common.Utils;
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

/* Main MIDlet of Pioo: reads the settings, builds the menus and
 * switches between the screens.
 */

public class Pioo
  extends MIDlet 
  implements GameListener, CommandListener {

  /**
   * One canvas serves both screens: showGameCanvas creates it once from canvasClassName and later
   * only swaps its listener.
   */
  public Canvas  gameCanvas     = null;
  /**
   * Replaced in loadSettings by the "canvas" setting before showGameCanvas first uses it.
   */
  String  canvasClassName = "std.CanvasStandard";
  /**
   * Changed only through setEditing: true when adding or editing a level, false when playing one.
   */
  public boolean editing       = false;

  /**
   * Static flags filled by loadSettings, so they can be read as Pioo fields without a Pioo
   * reference.
   */
  public static int loadIcons      = 0;
  public static int screenSize     = 0;
  public static int colorMode      = 0;
  public static int soundSetting   = 0; // 1: sound allowed
  public static int transparency   = 0;   
  public static int demoMode       = 0; // 1: demo
  public static int clipBug        = 0;
  public static int textFromTop    = 0;
  public static int chineseLanguage = 0;
  public static int editorEnabled  = 1;
  public static int menuBug        = 0;
  public static int cheatMode     = 0;
  public static int monochromeMode     = 0;
  public static int unusedLevel    = 1;
  public static int unusedCode     = 2;

  /**
   * Replaced by the "Publisher" setting in loadSettings.
   */
  public static String publisher   = "publisher.example";

  /**
   * Created in startGame; startApp also treats a non-null value as "already started".
   */
  public LevelStore             levels    = null;
  /**
   * Created by createHighScores, which builds at most one instance.
   */
  public HighScores             highScores=null;

  // Resources
  private SplashScreen menuScreen    = null;
  /**
   * Created on the first play, edit, continue, give-up or zoom command and cleared by closeScreen;
   * case 6 of buildMenu reads it to pick the item state.
   */
  private PiooGameScreen    gameScreen    = null;

  /**
   * Flipped by command 933; menus offer the toggle only when soundSetting is 1.
   */
  public boolean soundOn         = true;  
  /**
   * Command 934 cycles it 0 → 1 → 2 → 0.
   */
  public  int     difficulty     = 0;  // 0: easy, 1: normal, 2: hard

  /**
   * A single list reused for every menu: buildMenu clears and refills it, and command 933 sets it
   * to null so the next build opens a new one.
   */
  private OptionList currentMenu = null;
  /**
   * Menu id the Back command returns to; -1000 means no menu built yet, and onCommand's default
   * branch ignores it.
   */
  int lastMenuId = -1000;
  /**
   * Both commands are created on the first onCommand call and shared by all forms; commandAction
   * tells them apart by identity.
   */
  Command backCommand=null;
  Command okCommand=null;

  public void startApp() {
    // A resume after pauseApp calls startApp again; the game set up by the first start goes on.
    if (levels != null) {
      return;
    }
    System.out.println("Starting pioo....");

    // Runs before loadSettings, which reads Utils.settings.
    Utils.init(this);

    // On failure the error alert has no next screen and stays; levels remains null, so a later
    // startApp call tries again.
    if (loadSettings()) {
      startGame();
    } else {
      Alert alert = new Alert ("Settings Error!");
      alert.setTimeout (Alert.FOREVER);
      alert.setType (AlertType.ERROR);
      Display.getDisplay(this).setCurrent (alert);
    }
  }

  /**
   * Returns true when microedition.platform is missing or exactly "j2me" (compareTo gives 0); any
   * other platform string returns false.
   */
  public boolean checkClipMode() {

    // Check the special case of the 3410
    boolean is3410=true;
    String platStr=System.getProperty("microedition.platform");
    if (null!=platStr && 0!=platStr.compareTo("j2me")) { 
      is3410=false;
    }

    System.out.println("3410 CLIP MODE BUG:"+is3410);
    return is3410;
  }

  /**
   * Required keys go straight to Integer.parseInt, so a missing or non-numeric value throws; the
   * catch then shows the error and returns false, keeping the flags already parsed.
   */
  public boolean loadSettings() {
    try {
      screenSize     = Integer.parseInt((String) Utils.settings.get ("SCREENSIZE"));
      soundSetting   = Integer.parseInt((String) Utils.settings.get("sound"));
      transparency   = Integer.parseInt((String)Utils.settings.get("transp"));
      colorMode      = Integer.parseInt((String)Utils.settings.get("COLOR_MODE"));
      loadIcons      = Integer.parseInt((String)Utils.settings.get("LOAD_ICONS"));

      // Only the exact string "1" sets menuBug; a missing key leaves the default.
      if ("1".equals(Utils.settings.get("MENU_BUG")))
        menuBug = 1;
      
      System.out.println("Menu bug:"+menuBug+" from settings:"+Utils.settings.get("MENU_BUG"));

      canvasClassName= (String) Utils.settings.get("canvas");
      demoMode       = Integer.parseInt((String)Utils.settings.get("DEMO"));

      // "NOEDITOR" hides the level-set and edit entries of the main menu.
      if ("NOEDITOR".equals(Utils.settings.get("OPTION_1")))
        editorEnabled = 0;
      // A parsed value other than 1 is kept as it is; only 1 goes through the platform check
      // below.
      clipBug        = Integer.parseInt((String)Utils.settings.get("CLIP_BUG"));

      if (1==clipBug) 
        if (checkClipMode())
          // Keep the flag only when the platform check detects the bug
          clipBug=1;
        else
          clipBug=0;

      if ("zh".equals(Utils.settings.get("Target-Language"))){
        chineseLanguage=1;
      }

      // Optional key; the null check keeps parseInt from throwing when it is absent.
      if (null!=Utils.settings.get("TEXT_FROM_TOP"))
        textFromTop    = Integer.parseInt((String)Utils.settings.get("TEXT_FROM_TOP"));
      System.out.println("Text from top? (siemens):"+textFromTop);

      publisher = (String) Utils.settings.get ("Publisher");
      System.out.println("Publisher:"+publisher);

    } catch (Exception e) {
      Utils.showError("prefs", e);
      e.printStackTrace();
      return false;
    } 
    return true;
  }

  public void pauseApp() {
    // Pauses the game screen through setPaused; does nothing while no game screen exists.
    setPaused(true);
  }
  public void destroyApp(boolean unconditional) {}

  public void exitGame() {
    // destroyApp releases nothing, so exiting only tells the platform through notifyDestroyed.
    destroyApp (false);
    notifyDestroyed ();
  }


  public void createHighScores (){
    if (highScores==null){
      System.out.println ("Creating highscores...");
      highScores=new HighScores(this);
    }
  }

  public void startGame() {  
    // The store must exist before the intro, because the menus and level commands read levels.
    levels = new LevelStore (this);
    onCommand (20, 0); // intro screen
  }

  /**
   * Creates the canvas by class name only once; if that yields null, an alert is shown and no
   * listener is changed. The target screen first receives the canvas, then becomes the canvas's
   * listener, and only then is the canvas made current. A canvas class that does not implement
   * GameListener fails the cast and ends in the catch message.
   */
  public void showGameCanvas(GameListener g) {
    try {
      if (gameCanvas==null) {
        if ((gameCanvas=Utils.createCanvas(canvasClassName))==null) {
          Alert alert = new Alert("Error", "Incompatible/missing canvas: " + canvasClassName, 
                                  null, null);
          alert.setTimeout (Alert.FOREVER);
          alert.setType (AlertType.ERROR);
          Display.getDisplay(this).setCurrent (alert);
          return;
        }
      }
      g.onCanvasChanged(gameCanvas);
      ((GameListener)gameCanvas).setListener(g);
      Display.getDisplay (this).setCurrent (gameCanvas);
    } catch (Exception e){
      Utils.showMessage("ERROR","error loading/casting canvas class:"+e.getMessage());
      e.printStackTrace();
    }

  }

  // Menu ids: 3 main, 4 game paused, 5 select level, 6 edit level, 7 level bank
  public void buildMenu(int menuId) {
    String setStr;

    try {
      // Rebuilding the pause menu (4) while it is already the current list only shows it again,
      // keeping its items and selection; command 933 nulls currentMenu to force a full rebuild.
      if (currentMenu!=null  && menuId==lastMenuId && menuId==4) {
        showMenu(currentMenu);
        return;
      }

      lastMenuId=menuId;

      // Opened once with the translated title, icons when loadIcons is non-zero, and the menuBug
      // flag.
      if (currentMenu==null)
        currentMenu = OptionList.open(Utils.translate("pioo"),   //  0 Title
                                             (loadIcons==0?false:true), //  1 use graphics?
                                             (menuBug==1?true:false));


      currentMenu.clear();
      // state and state2 are passed unchanged to every item; count tracks added levels so the
      // empty case can be detected.
      int state, count=0;

      switch (menuId) {
        case 3: 
          int state2=0; int state3=0;
                  currentMenu.setTitle (Utils.translate("pioo"));
                  // The third addItem argument is the command onCommand receives: NEW_GAME sends 2
                  // (play), GOTO_LEVEL sends 5 (level menu) and HIGHSCORES sends 21.
                  currentMenu.addItem(0, Utils.translate("NEW_GAME"),            2,   0, state2, state3);
                  currentMenu.addItem(1, Utils.translate("GOTO_LEVEL"),5,0, state2, state3);
                  currentMenu.addItem(2, Utils.translate("HIGHSCORES"),    21,0, state2, state3);

                  if (soundSetting==1) {
                    if (soundOn){
                      // Sound items pass param 0 here and 1 in the pause menu, so command 933
                      // rebuilds the menu it came from.
                      currentMenu.addItem(9, Utils.translate("SOUND_ON"),   933,0, state2, state3);
                    }
                    else{
                      currentMenu.addItem(9, Utils.translate("SOUND_OFF"),   933,0, state2, state3);
                    }
                  }

                  // The entry shows the current difficulty; selecting it sends 934, which advances
                  // it.
                  switch (difficulty) {
                    case 0   : 
                      currentMenu.addItem(10,Utils.translate("DIFF_EASY"),  934,     0, state2, state3);
                      break;
                    case 1 : 
                      currentMenu.addItem(10,Utils.translate("DIFF_NORMAL"),934,     0, state2, state3);
                      break;
                    case 2   : 
                      currentMenu.addItem(10,Utils.translate("DIFF_HARD"),  934,     0, state2, state3);
                      break;
                }


                  // level set entry, only when the editor is enabled
                  if (editorEnabled==1) {
                    // levelSet "all" and "custom" are the two sets loaded by command 200 and are
                    // shown under translated labels; any other name is shown as is.
                    setStr=levels.levelSet;
                    if (setStr.equals("all"))
                      setStr=Utils.translate("playable");
                    else if (setStr.equals("custom"))
                      setStr=Utils.translate("editable");

                    // Opens the level bank menu (command 7).
                    currentMenu.addItem(3, Utils.translate("LEVEL_SHORT")+": "+setStr,  7,0, state2, state3);

                    // Edit entry appears only when the loaded set is editable.
                    if (levels.editable) {
                      currentMenu.addItem(7, "Edit Level...",6,0, state2, state3);
                    }
                  }

                  currentMenu.addItem(8, Utils.translate("INSTRUCTIONS"),    44,   0, state2, state3);
                  currentMenu.addItem(1, Utils.translate("ABOUT"), 45,0, state2, state3);
                  // Sends 935, which asks for confirmation instead of exiting at once.
                  currentMenu.addItem(6, Utils.translate("EXIT"),             935,    0, state2, state3);

                  break; // end main menu

          case 5: 
                  state = 3; state2 = 0;
                  currentMenu.setTitle (Utils.translate("SELECT_LEVEL"));

            // Each item passes the zero-based index as param while the label is one-based; with 3
            // levels the items read 1 to 3 and carry params 0, 1 and 2 for command 2. Param 0
            // skips the 7791 request in onCommand.
            for (int i=0; i!=levels.countLevels();i++,count++) {
                    currentMenu.addItem(1,Utils.translate("LEVEL")+" "+(i+1),         2, i,   state, state2);

            }
                  // With no levels, a placeholder item points at command 3, the main menu.
                  if (count==0)
                    currentMenu.addItem(1,"[ NO LEVELS ]",  3,  0, state, state2);

                  break; // end levels menu

          case 6: 
                  if (gameScreen==null)
                    state = 3;
                  else
                    state = 11;
                  state2 = 0;
                  currentMenu.setTitle ("Edit Level");

                  // Each level item sends 333 with its index, which opens the game screen in
                  // editing mode.
                  for (int i=0; i!=levels.countLevels();i++) {
                    currentMenu.addItem(0,"Ed.Level "+(i+1),         333, i, state, state2);
                  }

                  currentMenu.addItem(7,"Add Level",         202,  0, state, state2); 
                  // Test, delete and save act on levels.getIndex(), so they appear only when at
                  // least one level exists.
                  if (levels.countLevels()>0) {
                    currentMenu.addItem(0,"Test Level "+(levels.getIndex()+1),         2, levels.getIndex(), state, state2);
                    currentMenu.addItem(4,"Del. Lev "+(levels.getIndex()+1),          203, levels.getIndex(), state, state2);
                    currentMenu.addItem(1,"SAVE Levels",         205,  0, state, state2);
                  }

                  currentMenu.addItem(8,Utils.translate("INSTRUCTIONS"), 46, 0,    state, state2);
                  // In this menu EXIT sends 3, returning to the main menu instead of quitting.
                  currentMenu.addItem(6,Utils.translate("EXIT"), 3, 0,    state, state2);
                  break; // end edit menu

          case 7         : 
                  state = 3; state2 = 0;
                  currentMenu.setTitle (Utils.translate("LEVEL_BANK"));
                  // Param 0 makes command 200 load "all" and param 1 loads "custom"; demo mode
                  // changes only the label.
                  if (demoMode==1) {
                    currentMenu.addItem(0,"Demo",  200,   0,state, state2);
                  }
                  else {
                    currentMenu.addItem(0,Utils.translate("playable"),  200,   0,state, state2);
                  }
                  currentMenu.addItem(7,Utils.translate("editable"), 200,   1,state, state2);
                  break; // end level bank menu  
          case 4: 
                  state=11;state2=0;

                  currentMenu.setTitle (Utils.translate("GAME_PAUSED"));

                  // Continue (11), give up (10) and zoom (12) all go through the game-screen
                  // branch of onCommand; END_GAME sends 0, the splash screen in state 1.
                  currentMenu.addItem(0,Utils.translate("CONTINUE"),    11, 0, state,state2);
                  currentMenu.addItem(4,Utils.translate("GIVE_UP"),     10, 0, state,state2);
                  currentMenu.addItem(5,Utils.translate("ZOOM"),        12, 0, state,state2);

                  if (soundSetting==1) {
                    if (soundOn){
                      currentMenu.addItem(9, Utils.translate("SOUND_ON"),   933,1, state,state2);
                    }
                    else {
                      currentMenu.addItem(9, Utils.translate("SOUND_OFF"),   933,1, state,state2);
                    }
                  }
                  currentMenu.addItem(8, Utils.translate("INSTRUCTIONS"),    44,   0, state,state2);
                  currentMenu.addItem(6, Utils.translate("END_GAME"),        0,   0, state,state2);
                  if (levels.editable) {
                    currentMenu.addItem(7, "Edit Level",                     333, levels.getIndex(), state,state2);
                  }
                  break; // end in game menu
      }
      // Now show this menu
      showMenu(currentMenu);


    } catch (Exception e) {
      Utils.showError("buildmenu", e);
    }
  }

  public void showMenu(OptionList aMenu) {
    try {
      // The listener and show calls are static on OptionList; the MIDlet registers before the list
      // is made current.
      OptionList.setListener(this);
      OptionList.show();

      Display.getDisplay (this).setCurrent (aMenu);
    } catch (Exception e) {
      Utils.showError("showmenu", e);
    }
  }

  /**
   * Resets the screen, then drops the matching reference so the next command that needs it creates
   * a new one.
   */
  public void closeScreen(GameListener g) {
    try {
      if (g==null) return;

      g.reset();

      if      (g.equals(menuScreen))    {menuScreen=null;}
      else if (g.equals(gameScreen))    {gameScreen=null;}
    } catch (Exception e) {
      Utils.showError("dgame", e);
    }
  }

  // 6001/6003 close the game screen, 6002/6004 close the splash screen
  public void cleanScreens(int f) {
    try {
      switch (f) {
        case 6001 :
        case 6003 :
                closeScreen(gameScreen);
                break;
        case 6002  :
        case 6004 :
                closeScreen(menuScreen);
                break;
        default:
                break;
      }
    } catch (Exception e) {
      Utils.showError("clean", e);
    }
  }

  public String aboutText() {
    
    // Built from translated labels, the MIDlet-Version property, and the Publisher and Build
    // settings.
    return Utils.translate("pioo")+" \n"+ Utils.translate("VERSION")+":"+getAppProperty("MIDlet-Version")+" \n"+ Utils.translate("DEVELOPED")+":"+" \nExample Games"+" \n"+  Utils.translate("PUBLISHED") +":"+" \n"+Utils.settings.get ("Publisher")+" \nCode & Gfx:\nAlex Sample "+" \n" +Utils.translate("MUSIC")+": J.-S. Bach & W.A. Mozart"+"\n(c) Example Games\n2003"+" \nV.Code:"+Utils.settings.get("Build");
  }

  /**
   * Central dispatcher for menus, forms and screens; any exception in a branch is caught here and
   * shown as an error.
   */
  public void onCommand(int command, int param) {
    try {
      if (backCommand==null)
        backCommand=new Command(Utils.translate("BACK"),Command.BACK,1);

      if (okCommand==null)
        okCommand=new Command(Utils.translate("OK"),Command.OK,1);

      switch (command) {

          case 45: // about
                  Form f = new Form (Utils.translate("ABOUT"));
                  f.append(aboutText());
                  f.addCommand(backCommand);
                  f.setCommandListener(this);
                  showDisplayable(f);
                  break;

          case 21: // highscores
                  // Splash state 2 shows high scores; the canvas is handed to the splash screen
                  // before the game screen is closed and reset.
                  if (menuScreen==null) {
                    menuScreen = new SplashScreen();
                    menuScreen.setGame(this);
                  }
                  showGameCanvas(menuScreen);
                  menuScreen.setState( 2 );

                  cleanScreens(6001);
                  menuScreen.start();
          
                  break;

          case 3: 
          case 4:
          case 5:
          case 6: 
          case 7: 
                  // The selection is read before buildMenu clears the list and restored only for
                  // param 50000. Example: difficulty at index 4 sends 934, which calls
                  // onCommand(3, 50000); the main menu is rebuilt and index 4 is selected again.
                  int selection = 0;
                  if (currentMenu!=null)
                    selection = currentMenu.getSelectedIndex();

                  // 6004 closes the splash screen when a menu replaces it.
                  cleanScreens(6004);
                  buildMenu(command);

                  // keep the previous selection when the menu was rebuilt
                  if (param==50000 && currentMenu!=null) {
                    currentMenu.setSelectedIndex(selection, true);
                  }

                  break; // end main menu


          case 46: {
                    Form fe = new Form(Utils.translate("INSTRUCTIONS"));

                    fe.append(Utils.translate("INSTRUCTIONS_EDIT"));

                    fe.addCommand(backCommand);
                    fe.setCommandListener(this);

                    showDisplayable(fe);
                  }
                  break;

          case 44:
                  try {
                    Form fe = new Form(Utils.translate("INSTRUCTIONS"));

                    fe.append(Utils.translate("INSTRUCTIONS_FULL"));

                    fe.addCommand(backCommand);
                    fe.setCommandListener(this);

                    showDisplayable(fe);
                  } catch (RuntimeException e) {
                    Utils.showError("showhelp", e);
                  }
                  break;


          // Param 1 loads "custom" and any other value loads "all"; the main menu is rebuilt
          // afterwards.
          case 200: // level set selection
                  switch(param) {
                    case 1:
                            levels.loadSet("custom");
                            break;
                    default:
                            levels.loadSet("all");
                            break;
                  }
                  onCommand(3, 0);
                  break;

          case 201:
                  // Params past the last level index select actions. Example: with 3 levels last
                  // is 2, so 3 adds a level, 4 plays the current one, 5 deletes it and 6 saves.
                  int last=levels.countLevels()-1;

                  if (param==last+1) { // Add level
                    setEditing(true);
                    levels.addLevel();
                    onCommand(6,0);
                  }
                  else if (param==last+2) { // Play Level
                    setEditing(false);
                    onCommand(2,levels.getIndex());
                  }
                  else if (param==last+3) { // Delete Level
                    levels.removeLevel(levels.getIndex());
                    onCommand(6,0);
                  }
                  else if (param==last+4) { // Save Level
                    levels.saveLevels();
                  }
                  else if (command!=last+5)
                    onCommand(333,param);

                  break;

          case 202: // add level
                  // Switches to editing and refreshes the edit menu so the new level appears.
                  setEditing(true);
                  levels.addLevel();
                  onCommand(6, 0);
                  break;

          case 203: // delete level
                  // Deletes the current level, then rebuilds the edit menu so its items and
                  // indices match the store.
                  levels.removeLevel(levels.getIndex());
                  onCommand(6, 0);
                  break;

          case 205: // save levels
                  // Saves without changing the screen.
                  levels.saveLevels();
                  break;

          case 934: // difficulty
                  // Advances 0 → 1 → 2 → 0, then rebuilds the main menu with the selection kept.
                  switch (difficulty){
                    case 0   : difficulty = 1; break;
                    case 1 : difficulty = 2;break;
                    case 2   : difficulty = 0;break;
                  }
                  onCommand(3, 50000);
                  break;

          case 2: // play level
          case 10: // give up
          case 11: // continue
          case 12: // zoom
          case 333: // edit lev
                  // One game screen is shared by play, give up, continue, zoom and edit.
                  if (gameScreen==null) {
                    gameScreen = new PiooGameScreen();
                    gameScreen.setGame(this);
                  }
                  showGameCanvas(gameScreen);
                  // 6002 closes the splash screen after the canvas has moved to the game screen.
                  cleanScreens(6002);

                  switch (command) {
                    case  2:
                            setEditing(false);
                            gameScreen.startGame();
                            // If we have a param, ask for it
                            if (param!=0)
                              gameScreen.onCommand(7791,param);
                            break;
                    case  10: // give up
                            gameScreen.onCommand(7780,0);
                            break;
                    case  12: // zoom
                            gameScreen.onCommand(7790,0);
                            break;
                    case  333: // Edit level
                            setEditing(true);
                            gameScreen.startGame();
                            if (param!=0)
                              gameScreen.onCommand(7791,param);
                            break;
                  }

                  // Every branch ends with the game unpaused, including continue (11), which has
                  // no case of its own.
                  gameScreen.setPaused(false);

                  break; // end game view


          case 935: { // exit confirmation
                  // OK leads to 936 (exit); Back returns to the last menu.
                  Form confirm = new Form(Utils.translate("EXIT"));
                  confirm.append(Utils.translate("EXIT_SURE"));
                  confirm.addCommand(okCommand);
                  confirm.addCommand(backCommand);
                  confirm.setCommandListener(this);
                  showDisplayable(confirm);
                  }
                  break;

          case 936: 
                  exitGame();
                  break; // end exit


          case 933: // sound
                  soundOn=!soundOn;
                  // Clearing the list forces a full rebuild that shows the new label; param 0
                  // returns to the main menu and 1 to the pause menu.
                  currentMenu=null;
                  if (param==0)
                    onCommand(3  , 50000);
                  else     
                    onCommand(4  , 50000);
                  break;

          case 20: // Intro Screen
                  if (menuScreen==null) {
                    menuScreen = new SplashScreen();
                    menuScreen.setGame(this);
                  }
                  showGameCanvas(menuScreen);
                  // State 0 shows the intro; command 0 below uses state 1 and command 21 state 2.
                  menuScreen.setState( 0 );
                  cleanScreens(6001);

                  menuScreen.start();
                  break; 


          case 0: 
                  if (menuScreen==null) {
                    menuScreen = new SplashScreen();
                    menuScreen.setGame(this);
                  }
                  showGameCanvas(menuScreen);

                  menuScreen.setState( 1 );

                  cleanScreens(6001);
                  menuScreen.start();
                  break; 

          default:
                  break;
      } // end switch


    } catch (Exception e) {
      Utils.showError("acalled",e);
      e.printStackTrace();
    }

  }

  /**
   * Sets only the MIDlet's own editing field, without touching the game screen.
   */
  public void setEditing(boolean f){
    editing=f;
  }

  public void commandAction (Command c, Displayable disp) {
    // Back rebuilds whichever menu was built last, so every form returns to the menu it was opened
    // from.
    if (c==backCommand) { // back to the last menu
      System.out.println("Back to menu");
      onCommand(lastMenuId, 0);
    }
    else if (c==okCommand) { // exit confirmed
      onCommand(936, 0);
    }
    else  {
      Utils.showMessage("ERR","Unhandled command!");
    }
  }



  // GameListener ***********************************************************

  public void reset() {
  }

  /**
   * Called from pauseApp; while no game screen exists nothing happens.
   */
  public void setPaused(boolean f) {
    if (gameScreen!=null) {
      gameScreen.setPaused(true); 
    } 
  }

  public void setListener(GameListener g) {
  }

  public void onCanvasChanged(Canvas c) {
  }

  /**
   * Makes forms current for about, help and the exit confirmation.
   */
  public void showDisplayable(Displayable d) {
    Display.getDisplay (this).setCurrent (d);
  }


  /**
   * The MIDlet draws nothing and handles no keys or pointer events itself, so these GameListener
   * callbacks are empty.
   */
  public void render(Graphics g) {
  }

  public void keyDown(int keyCode) {
  }

  public void keyUp(int keyCode) {
  }

  public void keyRepeat(int keyCode) {
  }

  public void onPointerPressed(int x, int y) {  
  }


  /**
   * Sound callbacks are empty here; the MIDlet plays nothing itself.
   */
  public void loadSound(String fileName) {
  }

  public void playTone(int id, int loops) {
  }


}
