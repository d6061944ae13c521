/*
 * Keeps a ten-entry high score table in three parallel arrays (level, score, name) and stores it
 * as one text record in a RecordStore. The constructor fills in placeholder entries, then load
 * replaces them from record 1, or saves the placeholders when the store is new. The record holds
 * each entry's level, score and name, with a § after every field. A new score goes through
 * requestName, which shows a TextBox. commandAction then overwrites the last slot, and save sorts
 * by descending score and writes the whole table.
 */
package com.zallania.mobile.games.rotosphere;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

public final class HighScores implements javax.microedition.lcdui.CommandListener {
    /**
     * The three arrays are parallel: index i of each describes the same entry.
     */
    public short[] levels;
    public short[] scores;
    public String[] names;
    /**
     * Level and score held between requestName and the OK command.
     */
    public short pendingLevel = 0;
    public short pendingScore = 0;
    private RotoSphereMidlet midlet;
    private TextBox nameTextBox;
    final private byte maxEntries = 10;

    public HighScores(RotoSphereMidlet midlet) {
        this.midlet = midlet;
        this.levels = new short[maxEntries]; //Level
        this.scores = new short[maxEntries]; //Score
        this.names = new String[maxEntries]; //Names
        
        for (int i = 0; i < maxEntries; i++) {
            this.levels[i] = 1;
            // Placeholder scores rise with the index (300, 500, ... 2100), so the first save sorts
            // 2100 to the top.
            this.scores[i] = (short)(300 + i * 200);
            this.names[i] = "Acme";
        }
        load();
    }

    /**
     * Frees the arrays for garbage collection; the midlet drops its reference right after calling
     * this.
     */
    public final void release() {
        this.levels = new short[0];
        this.scores = new short[0];
        this.names = new String[0];
        this.levels = null;
        this.scores = null;
        this.names = null;
        this.nameTextBox = null;
    }

    private final void load() {
        RecordStore rs = null;
        String rawData = null, data = null;
        short separatorPos = 0;

        try {
            rs = RecordStore.openRecordStore("Meilleur score", true);

            // A next record ID of 1 means no record has ever been added, so the defaults are saved
            // instead of read.
            if (rs.getNextRecordID() == 1) {
                rs.closeRecordStore();
                rs = null;
                save();
            } else {
                //Sinon il existe deja un enregistrement
                byte[] raw = new byte[rs.getRecordSize(1)];
                rs.getRecord(1, raw, 0);
                // Decoded with the platform default encoding, the same one save uses with
                // getBytes.
                data = new String(raw);
                raw = null;

                rs.closeRecordStore();
                rs = null;

                // Reads three fields per entry and stops when no further § is found. For example,
                // "1§300§AB§" gives level 1, score 300 and name AB, and the empty remainder ends
                // the loop.
                separatorPos = (short)data.indexOf("§");
                for (int i = 0; separatorPos > 0; i++) {
                    levels[i] = (short)Integer.parseInt(data.substring(0, separatorPos)); //Numéros de niveau
                    rawData = data.substring(separatorPos + 1);
                    separatorPos = (short)rawData.indexOf("§");
                    scores[i] = (short)(Integer.parseInt(rawData.substring(0, separatorPos))); //Score
                    rawData = rawData.substring(separatorPos + 1);
                    separatorPos = (short)rawData.indexOf("§");
                    names[i] = rawData.substring(0, separatorPos); //Nom
                    data = rawData.substring(separatorPos + 1);
                    rawData = null;
                    separatorPos = (short)data.indexOf("§");
                }
                data = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sorts by descending score: each pass swaps the first pair in the wrong order and restarts
     * from the top, until a pass swaps nothing. Equal scores never swap, so they keep their order.
     */
    private final void sortScores() {
        boolean needsSort = true;
        short tmpLevel = 0, tmpScore = 0;
        String tmpName = null;

        if (levels == null) load();

        while (needsSort) {
            needsSort = false;
            for (int i = 0; i < levels.length - 1; i ++) {
                if (scores[i] < scores[i + 1]) {
                    tmpLevel = levels[i]; tmpScore = scores[i]; tmpName = names[i];
                    levels[i] = levels[i + 1]; scores[i] = scores[i + 1]; names[i] = names[i + 1];
                    levels[i + 1] = tmpLevel; scores[i + 1] = tmpScore; names[i + 1] = tmpName;
                    tmpName = null;
                    needsSort = true;
                    break;
                }
            }
        }
    }

    /**
     * True when the score beats at least one stored score. A score equal to every stored score
     * does not qualify.
     */
    public final boolean qualifiesForHighScore(int score) {
        for (int i = 0; i != scores.length; i++) {
            if (score > scores[i]) return true;
        }
        return false;
    }

    public final void requestName(int level, int score) {
        Command okCommand = new Command ("OK", Command.SCREEN, 1);

        this.pendingLevel = (short)level;
        this.pendingScore = (short)score;

        // The name is limited to 20 characters; constraint 0 accepts any text.
        this.nameTextBox = new TextBox("Entrez votre nom", "", 20, 0);
        nameTextBox.addCommand(okCommand);
        nameTextBox.setCommandListener(this);
        nameTextBox.setString("");
        midlet.showScreen(nameTextBox);
    }

    
    /**
     * Overwrites the last entry, which holds the lowest score after sorting; save then sorts the
     * new entry into place.
     */
    private final void addScore(int level, int score, String s) {
    
        levels[maxEntries - 1] = (short)level;
        scores[maxEntries - 1] = (short)score;
        names[maxEntries - 1] = s;
        save();
    }
    
    /**
     * The store is deleted and created again before the add, so the table is always record 1,
     * where load reads it.
     */
    private final void save() {
        RecordStore rs = null;
        StringBuffer sb = null;
        byte[] data = null;

        sortScores();

        try {
            sb = new StringBuffer();
            for(int i = 0; i != levels.length; i++) {
                sb.append(levels[i]).append("§").append(scores[i]).append("§").append(names[i]).append("§");
            }
            RecordStore.deleteRecordStore("Meilleur score");
            rs = RecordStore.openRecordStore("Meilleur score", true);
            data = sb.toString().getBytes();
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
            rs = null;
            data = null;
            sb = null;
        } catch (Exception e) {}
    }
       
    /**
     * Only the OK command is added to the TextBox, so any command here stores the entered name
     * with the pending score and then shows the best-score screen.
     */
    public final void commandAction(Command c, Displayable d) {
        String name = "?";
        if (levels == null) load();

        if (nameTextBox != null) {
            name = nameTextBox.getString();
            addScore(pendingLevel, pendingScore, name);
            midlet.getMenu().showBestScore();
        }
    }
}
