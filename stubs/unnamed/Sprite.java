package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stand-in for the sprite editor's runtime, which can't be had: it reads a .sprite file and plays
 * its actions over the paired PNG.
 *
 * A .sprite file is UTF-8 text, one action a line (blank lines are skipped). An action is its
 * frames, separated by spaces; a frame is "x,y,w,h,ax,ay": the rectangle of the PNG and the
 * anchor inside it that paint puts at the point it is given.
 */
public class Sprite {

    private Image image;

    /** [action][frame] = {x, y, w, h, ax, ay} */
    private int[][][] actions;

    private int action;

    private int frame;

    public Sprite(String spriteFile, String pngFile) {
        this(spriteFile, ImageLoader.createImage(pngFile));
    }

    public Sprite(String spriteFile, Image sheet) {
        image = sheet;
        actions = parse(read(spriteFile));
    }

    /** A copy that shares the image and the actions but keeps its own cursor. */
    public Sprite(Sprite copy) {
        image = copy.image;
        actions = copy.actions;
        action = copy.action;
        frame = copy.frame;
    }

    private static String read(String spriteFile) {
        String text = GameUtil.instance.readText(spriteFile);
        if (text == null) {
            throw new IllegalArgumentException("no sprite " + spriteFile);
        }
        return text;
    }

    private static int[][][] parse(String text) {
        Vector lines = new Vector();
        int start = 0;
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == '\n') {
                String line = text.substring(start, i).trim();
                if (line.length() > 0) {
                    lines.addElement(line);
                }
                start = i + 1;
            }
        }
        int[][][] result = new int[lines.size()][][];
        for (int a = 0; a < result.length; a++) {
            String[] frames = GameUtil.splitString((String) lines.elementAt(a), " ");
            result[a] = new int[frames.length][];
            for (int f = 0; f < frames.length; f++) {
                String[] values = GameUtil.splitString(frames[f], ",");
                result[a][f] = new int[6];
                for (int v = 0; v < 6; v++) {
                    result[a][f][v] = Integer.parseInt(values[v].trim());
                }
            }
        }
        return result;
    }

    /** Picks an action and puts the cursor on its first frame. */
    public void setFrame(int newAction) {
        if (newAction < 0 || newAction >= actions.length) {
            throw new IllegalArgumentException("no action " + newAction);
        }
        action = newAction;
        frame = 0;
    }

    public int getFrame() {
        return action;
    }

    public int getActionCount() {
        return actions.length;
    }

    /** Puts the cursor on a frame of the current action. */
    public void setState(int newFrame) {
        frame = newFrame;
    }

    public int getFrameIndex() {
        return frame;
    }

    public int getFrameCount() {
        return actions[action].length;
    }

    public void nextFrame() {
        frame = (frame + 1) % actions[action].length;
    }

    public void paint(Graphics g, int x, int y) {
        int[] f = actions[action][frame];
        g.drawRegion(image, f[0], f[1], f[2], f[3], 0, x - f[4], y - f[5], Graphics.TOP | Graphics.LEFT);
    }
}
