package unnamed;

import java.util.Vector;

/**
 * 脚本数据: the command scripts of one level, played by ScriptPlayer.
 *
 * Format of the script section, part 1 of /data/script_N.txt split on '#'
 * (head#scripts#dialogues; the section itself holds no '#'). One entry per line:
 *
 *   script X Y W H      begins the next script (numbered 0, 1, 2... in file order);
 *                       X Y W H is its trigger area in map pixels, edges included,
 *                       as in the dialogue table
 *   NAME A B ...        a command of the current script: NAME is a word of
 *                       ScriptPlayer.commandNames (its index is the opcode), A B ...
 *                       its int arguments, separated by spaces or tabs; a missing
 *                       argument reads as 0
 *
 * Blank lines and lines starting with "//" are skipped. A script normally opens with
 * "start" and closes with "end" (or "mapin" / "story", which also stop it); nothing
 * stops at the last line by itself. Example:
 *
 *   script 0 0 320 240
 *   start
 *   gotoxy 300 200
 *   talk 0
 *   end
 */
public final class ScriptData {
    /** false when the level has no script section (or it holds no script) */
    public boolean loaded = false;
    /** [script][command][arg]; each command has at least two args */
    public int[][][] commands;
    /** [script][command]: index into ScriptPlayer.commandNames */
    private int[][] opcodes;
    /** [script]: trigger area {x, y, w, h} */
    private int[][] areas;
    /** [script]: set once the script's "start" has run */
    public boolean[] flags;
    public int scriptIndex = 0;
    public int commandIndex = 0;

    /**
     * Loads the script section; null or empty text leaves no scripts loaded. An unknown command
     * name throws IllegalArgumentException naming the line.
     */
    public final void load(String text) {
        // Everything is cleared before parsing, so a second load keeps nothing from the previous
        // level. Empty text leaves loaded false and the tables null.
        loaded = false;
        commands = null;
        opcodes = null;
        areas = null;
        flags = null;
        scriptIndex = 0;
        commandIndex = 0;
        // trim() makes text of only whitespace count as empty.
        if (text == null || text.trim().equals("")) {
            return;
        }
        Vector areaList = new Vector();
        Vector opList = new Vector();   // one Vector of Integer per script
        Vector argList = new Vector();  // one Vector of int[] per script
        // Split on "\n" only; a "\r" left by CRLF text is removed by the trim of each line.
        String[] lines = GameUtil.splitString(text.trim(), "\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.length() == 0 || line.startsWith("//")) {
                continue;
            }
            // words[0] always exists here, because a line that is non-empty after trim holds at
            // least one word.
            String[] words = words(line);
            if (words[0].equals("script")) {
                // A trigger area always gets four ints: extra numbers are dropped and missing ones
                // read as 0.
                areaList.addElement(ints(words, 4));
                opList.addElement(new Vector());
                argList.addElement(new Vector());
                continue;
            }
            int opcode = -1;
            for (int j = 0; j < ScriptPlayer.commandNames.length; j++) {
                if (ScriptPlayer.commandNames[j].equals(words[0])) {
                    opcode = j;
                    break;
                }
            }
            // A command before the first "script" line has no script to join, so it is rejected
            // like an unknown name.
            if (opcode == -1 || opList.size() == 0) {
                throw new IllegalArgumentException("script line " + (i + 1) + ": " + line);
            }
            ((Vector) opList.lastElement()).addElement(new Integer(opcode));
            ((Vector) argList.lastElement()).addElement(ints(words, Math.max(2, words.length - 1)));
        }
        int count = areaList.size();
        areas = new int[count][];
        opcodes = new int[count][];
        commands = new int[count][][];
        flags = new boolean[count];
        for (int s = 0; s < count; s++) {
            areas[s] = (int[]) areaList.elementAt(s);
            Vector ops = (Vector) opList.elementAt(s);
            opcodes[s] = new int[ops.size()];
            commands[s] = new int[ops.size()][];
            for (int c = 0; c < ops.size(); c++) {
                opcodes[s][c] = ((Integer) ops.elementAt(c)).intValue();
                commands[s][c] = (int[]) ((Vector) argList.elementAt(s)).elementAt(c);
            }
        }
        // With only comments or blank lines, count is 0 and loaded stays false.
        loaded = count > 0;
    }

    /** Opcode of the current command of the current script. */
    public final int currentCommand() {
        // No bounds check: the tables must be loaded, and scriptIndex and commandIndex must point
        // at an existing command.
        return opcodes[scriptIndex][commandIndex];
    }

    public final void advance() {
        // Nothing checks the end here. A script stops by running a stopping command, not by
        // reaching its last line.
        ++commandIndex;
    }

    /** Index of the first script whose trigger area holds the point, else -1. */
    public final int hitTest(int x, int y) {
        if (areas == null) {
            return -1;
        }
        // The first match wins, so where areas overlap, the script earlier in the file takes the
        // point.
        for (int s = 0; s < areas.length; s++) {
            if (GameUtil.intersects(x, y, areas[s][0], areas[s][1], areas[s][2], areas[s][3])) {
                return s;
            }
        }
        return -1;
    }

    /** The words of a line, split on spaces and tabs. */
    private static String[] words(String line) {
        Vector list = new Vector();
        int start = -1;
        // Runs one past the end so the last word is flushed without a trailing separator. Runs of
        // spaces or tabs give no empty words.
        for (int i = 0; i <= line.length(); i++) {
            if (i == line.length() || line.charAt(i) == ' ' || line.charAt(i) == '\t') {
                if (start >= 0) {
                    list.addElement(line.substring(start, i));
                    start = -1;
                }
            } else if (start < 0) {
                start = i;
            }
        }
        String[] result = new String[list.size()];
        list.copyInto(result);
        return result;
    }

    /** words[1..] as ints, padded with 0 to size. */
    private static int[] ints(String[] words, int size) {
        int[] result = new int[size];
        // Stops at size, so words beyond it are ignored (trigger areas take four). Commands ask
        // for max(2, n - 1), so they keep every argument.
        for (int i = 1; i < words.length && i - 1 < size; i++) {
            // A non-numeric argument throws NumberFormatException here, and its message does not
            // name the line.
            result[i - 1] = Integer.parseInt(words[i]);
        }
        return result;
    }
}
