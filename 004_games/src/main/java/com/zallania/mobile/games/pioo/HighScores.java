/*
 * Keeps a ten-entry high-score table as parallel level, score and name arrays, sorted by score
 * with the highest first, and stores it as one record in a record store named "highscores". The
 * constructor loads that record or, if the store never had one, fills defaults and writes them.
 * After a game, the owner calls isHighScore and then requestName, which shows a text box; its OK
 * command lands in commandAction, which replaces the lowest entry, re-sorts, saves and asks the
 * owner for mode 21 to show the table. Each load or save opens and closes the store itself, so
 * store is null between calls.
 */
package com.zallania.mobile.games.pioo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class HighScores
implements CommandListener {

    private Pioo owner = null;
    private TextBox nameBox = null;
    private RecordStore store = null;
    /**
     * Table size; the three arrays are allocated with this length and saveScores writes this many
     * entries.
     */
    private final byte maxEntries = 10;
    public short[] levels = null;
    public short[] scores = null;
    public String[] names = null;
    public int pendingLevel = 0;
    public int pendingScore = 0;
    public String enteredName = null;

    public HighScores(Pioo owner) {
        this.owner = owner;
        levels = new short[maxEntries];
        scores = new short[maxEntries];
        names = new String[maxEntries];
        loadScores();
    }

    private void loadScores() {
        try {
            if (store == null) {
                store = RecordStore.openRecordStore("highscores", true);
            }
            // A store that never had a record hands out ID 1 next, so any other value means the
            // table was saved before; it lives in record 1 alone.
            if (store.getNextRecordID() != 1) {
                byte[] data = new byte[store.getRecordSize(1)];
                store.getRecord(1, data, 0);
                // The record holds "level§score§name§" for each entry in turn, e.g.
                // "3§1200§AB§5§900§CD§"; every field, the last included, ends in the delimiter.
                String line = new String(data);
                int pos = line.indexOf("\u00A7");
                int counter = 0;
                // Each pass reads three fields and then looks for the next delimiter; the loop
                // stops when none is left or when the next level field is empty (pos 0). A parse
                // failure drops into the catch, and the arrays keep the entries read before it.
                while (pos > 0) {
                    levels[counter] = (short) Integer.parseInt(line.substring(0, pos));
                    line = line.substring(pos + 1);

                    pos = line.indexOf("\u00A7");
                    scores[counter] = (short) Integer.parseInt(line.substring(0, pos));
                    line = line.substring(pos + 1);

                    pos = line.indexOf("\u00A7");
                    names[counter] = line.substring(0, pos);
                    line = line.substring(pos + 1);

                    pos = line.indexOf("\u00A7");
                    counter++;
                }
                data = null;
            } else {
                // Defaults are level 1 with scores 100, 200 … 1000; saveScores sorts them first,
                // so 1000 is stored at the top.
                for (int i = 0; i < maxEntries; i++) {
                    levels[i] = 1;
                    scores[i] = (short) (100 + (i * 100));
                    names[i] = "Alex";
                }
                saveScores();
            }
        } catch (Exception e) {
            // problem loading highscores
        } finally {
            // Runs after success or failure alike; nulling store makes the next load or save
            // reopen it.
            try {
                store.closeRecordStore();
                store = null;
            } catch (Exception e) {}
        }
    }

    // bubble sort
    private void sortScores() {
        if (levels == null) loadScores();
        int i;
        boolean sorted = false;
        // Each pass swaps the first adjacent pair whose scores are in ascending order and restarts
        // from the front; only a pass with no swap ends the loop, leaving scores descending and
        // equal scores in their existing order.
        while (sorted != true) {
            sorted = true;
            for (i = 0; i < (levels.length - 1); i++) {
                if (scores[i] < scores[i + 1]) {
                    short tmp_level = levels[i];
                    short tmp_score = scores[i];
                    String tmp_name = names[i];
                    levels[i] = levels[i + 1];
                    scores[i] = scores[i + 1];
                    names[i] = names[i + 1];
                    levels[i + 1] = tmp_level;
                    scores[i + 1] = tmp_score;
                    names[i + 1] = tmp_name;
                    sorted = false;
                    break;
                }
            }
        }
    }

    public boolean isHighScore(int score) {
        // True if the score beats any stored score; a score equal to an entry does not count, e.g.
        // 500 against a lowest entry of 500 returns false unless a higher entry is lower than 500.
        for (int cnt = 0; cnt != scores.length; cnt++) {
            int hscore = scores[cnt];
            if (score > hscore) return true;
        }
        return false;
    }

    /**
     * Level and score wait in the pending fields until the name comes back through commandAction;
     * the box accepts at most 12 characters.
     */
    public void requestName(int level, int score) {
        Command okCommand = new Command("\u786e\u5b9a", Command.SCREEN, 1);
        pendingLevel = level;
        pendingScore = score;
        nameBox = new TextBox("\u521b\u9020\u7eaa\u5f55\uff01 \u8bf7\u95ee\u60a8\u7684\u59d3\u540d\uff1f", "", 12, TextField.ANY);
        nameBox.addCommand(okCommand);
        nameBox.setCommandListener(this);
        nameBox.setString("");
        owner.showDisplayable(nameBox);
    }

    private void addScore(int level, int score, String name) {
        // After sorting, the last slot holds the lowest score, so overwriting it drops that entry;
        // saveScores then sorts the new one into place. Level and score are cast to short.
        levels[maxEntries - 1] = (short) level;
        scores[maxEntries - 1] = (short) score;
        names[maxEntries - 1] = name;
        saveScores();
    }

    private void saveScores() {
        // Sorting before writing keeps the stored record in descending order, so a later load
        // needs no sort.
        sortScores();
        try {
            StringBuffer data = new StringBuffer();

            for (int i = 0; i != levels.length; i++) {
                data.append(levels[i]).append("\u00A7").append(scores[i]).append("\u00A7");
                data.append(names[i]).append("\u00A7");
            }
            try {
                if (store != null) {
                    store.closeRecordStore();
                    store = null;
                }
            } catch (Exception e) {}
            // The store is deleted and recreated so the single record gets ID 1 again, the ID
            // loadScores reads.
            RecordStore.deleteRecordStore("highscores");
            store = RecordStore.openRecordStore("highscores", true);
            // The name text goes through the platform default encoding here and on load by new
            // String(data).
            byte[] text = data.toString().getBytes();
            store.addRecord(text, 0, text.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                store.closeRecordStore();
                store = null;
            } catch (Exception e) {}
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (levels == null) loadScores();
        // nameBox exists only after requestName, and its only command is OK, so any command here
        // finishes the name entry.
        if (nameBox != null) {
            // '§' ends each stored field, so a name may not carry one.
            enteredName = nameBox.getString().replace('\u00A7', ' ');
            addScore(pendingLevel, pendingScore, enteredName);
            // Mode 21 tells the owner to show the high-score table on the title screen.
            owner.handleAction(21, 0);
        }
    }
}
