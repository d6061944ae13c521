/*
 * Keeps a ten-entry high-score table in three parallel arrays (level, score, name) and stores it
 * as one text record in the record store "hiscos". The constructor loads that record, or writes
 * default entries when the store has never been saved. A new score goes through askName, which
 * shows a text box. When its OK command fires, commandAction writes the entry into the last slot,
 * and saveScores sorts by score, highest first, before rewriting the store. Each load and save
 * opens the store and closes it again, so no handle is kept between calls.
 */
package com.zallania.mobile.games.pioo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import com.zallania.mobile.games.common.Utils;

public class HighScores implements CommandListener {

    /**
     * Set by askName and read back in commandAction once the player confirms a name.
     */
    public int pendingScore = 0; //persists after ok command
    public int pendingLevel = 0;
    public String enteredName = null; 
    public short[] scoreLevels; // levels list
    public short[] scoreValues;
    public String[] scoreNames; // players name
    private TextBox nameBox;
    /**
     * Table size; insertScore writes the fixed index 9, which is the last slot only while this
     * stays 10.
     */
    private final byte maxEntries = 10;
    private RecordStore store;
    private final Pioo owner;

    public HighScores(Pioo game) {
        owner = game;
        scoreLevels = new short[maxEntries];
        scoreValues = new short[maxEntries];
        scoreNames = new String[maxEntries];
        // loadScores fills the arrays in place, so they must be allocated before this call.
        loadScores();
    }

    private void loadScores() {
        try {
            if (store == null) {
                store = RecordStore.openRecordStore("hiscos", true);
            }
            // A fresh store hands out record ID 1 first, so a next ID of 1 means nothing was ever
            // saved and the defaults are written instead.
            if (store.getNextRecordID() != 1) {
                byte[] data = new byte[store.getRecordSize(1)];
                store.getRecord(1, data, 0);
                // Decodes with the platform encoding, the same one saveScores uses to encode.
                String text = new String(data, System.getProperty("microedition.encoding"));
                int firstDelimiter = text.indexOf("|");
                int entryIndex = 0;
                // The record is level|score|name| repeated, so "1|900|Ann|2|800|Bob|" fills two
                // entries. Parsing stops when no further "|" is found, or when one sits at index 0
                // because a level field is empty.
                while (firstDelimiter > 0) {
                    scoreLevels[entryIndex]
                            = (short) Integer.parseInt(text.substring(0, firstDelimiter));
                    text = text.substring(firstDelimiter + 1);
                    int secondDelimiter = text.indexOf("|");
                    scoreValues[entryIndex]
                            = (short) Integer.parseInt(text.substring(0, secondDelimiter));
                    text = text.substring(secondDelimiter + 1);
                    int thirdDelimiter = text.indexOf("|");
                    scoreNames[entryIndex] = text.substring(0, thirdDelimiter);
                    text = text.substring(thirdDelimiter + 1);
                    firstDelimiter = text.indexOf("|");
                    entryIndex++;
                }
            } else {
                // The defaults are saved, so the next load takes the parse branch.
                resetScores();
            }
        } catch (Exception ex) {
            Utils.showError("loadscores", ex);
        } finally {
            try {
                // Runs after both branches and after a failure; if the store was never opened, the
                // resulting exception lands in the empty catch below.
                store.closeRecordStore(); //always clear the handle
                store = null;
            } catch (Exception ex) {
            } // squelch
        }
    }

    private void resetScores() {
      try {
        int i = 0;
        for (; i < maxEntries; i++) {
            scoreLevels[i] = 1;
            // Index 0 to 9 gives 100, 200 up to 1000; saveScores then sorts them so 1000 comes
            // first.
            scoreValues[i] = (short) (100+(i*100)); // 100-1000
            scoreNames[i] = "Examplesoft";
        }
        saveScores(); //save the default scores straight away
       }
       catch(Exception ex) {
           Utils.showError("defscores", ex);
       }
   } // reset_scores

    /**
     * Bubble sort by score, highest first, moving the level and name with each score so the three
     * arrays stay aligned. After every swap the scan restarts at index 0, and a pass with no swap
     * ends the loop; equal scores keep their order.
     */
    private void sortScores() {
        try {
            if (scoreLevels == null) {
                loadScores();
            }
            boolean needsSort = true;
            while (needsSort) {
                needsSort = false;
                for (int index = 0; index < scoreLevels.length - 1; index++) {
                    if (scoreValues[index] < scoreValues[index + 1]) {
                        short tmp = scoreLevels[index];
                        short tmp2 = scoreValues[index];
                        String tmp3 = scoreNames[index];
                        scoreLevels[index] = scoreLevels[index + 1];
                        scoreValues[index] = scoreValues[index + 1];
                        scoreNames[index] = scoreNames[index + 1];
                        scoreLevels[index + 1] = tmp;
                        scoreValues[index + 1] = tmp2;
                        scoreNames[index + 1] = tmp3;
                        needsSort = true;
                        break; // need to restart
                    }
                }
            }
        } catch (Exception ex) {
            Utils.showError("sortScores", ex);
        }
    }
    /**
     * Returns true when the score is strictly greater than any stored score, so an equal score
     * does not qualify.
     */
    public boolean isHighScore(int score) {
        int index = 0;
        for (; index != scoreValues.length; index++) {
            if (score > scoreValues[index]) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Only shows the dialog; the entry is written later by commandAction, so pendingScore and
     * pendingLevel hold the values until then.
     */
    public void askName(int score, int level) {
        try {
            Command okCommand = new Command("OK", Command.SCREEN, 1);
            pendingScore = score; // we're pending your name!
            pendingLevel = level;
            nameBox = new TextBox(
                    new StringBuffer(String.valueOf(Utils.translate("GREAT_SCORE")))
                    .append(" ").append(Utils.translate("YOUR_NAME")).toString(),
                    "", 12, TextField.ANY);
            nameBox.addCommand(okCommand);
            nameBox.setCommandListener(this);
            nameBox.setString("");  //clear text field
            owner.showDisplayable(nameBox);
        } catch (Exception ex) {
            Utils.showError("askscores", ex);
        }
    }
    
    /**
     * Overwrites the last slot, which holds the lowest score after sorting; saveScores then sorts
     * so the new entry moves up. For example, with a table ending in 100, a new 450 replaces the
     * 100 and bubbles above every lower entry.
     */
    private void insertScore(int level, int score, String name) {
        try {
            scoreLevels[9] = (short)level;
            scoreValues[9] = (short)score;
            scoreNames[9] = name;
            saveScores();
        } catch (Exception ex) {
            Utils.showError("atscores", ex);
        }
    }
    private void saveScores() {
        // Sorting before writing keeps the stored record in order, so loadScores needs no sort.
        sortScores();
        try {
            StringBuffer builder = new StringBuffer();
            int entryIndex = 0;
            for (; entryIndex != scoreLevels.length; entryIndex++) {
                builder.append(scoreLevels[entryIndex]);
                builder.append("|");
                builder.append(scoreValues[entryIndex]);
                builder.append("|");
                builder.append(scoreNames[entryIndex]);
                builder.append("|");
            }
            try {
                if (store != null) {
                    store.closeRecordStore();
                    store = null;
                }
            } catch (Exception ex) {
            } // squelch
            // Deleting and recreating the store makes the new record get ID 1, the only ID
            // loadScores reads.
            RecordStore.deleteRecordStore("hiscos");
            store = RecordStore.openRecordStore("hiscos", true);
            byte[] bytes = builder.toString().getBytes(System.getProperty("microedition.encoding"));
            store.addRecord(bytes, 0, bytes.length);
        }
        catch(Exception ex) {
            Utils.showError("savescores", ex);
        } finally {
            try {
                store.closeRecordStore();
                store = null;
            } catch (Exception ex) {
            } // squelch
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        if (scoreLevels == null)
            loadScores(); // just in case we don't have it yet
        // nameBox is only created by askName, so a command before any askName call changes
        // nothing.
        if (nameBox != null) {
            // "|" separates the fields in the stored record, so a name containing it would shift
            // every later field on the next load.
            enteredName = nameBox.getString().replace('|', ' ');// store the name, without the field separator
            insertScore(pendingLevel, pendingScore, enteredName);
            // The game receives command 21 only after the entry has been saved.
            owner.onCommand(21, 0);
        }
    }
} // scores
