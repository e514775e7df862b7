/*
 * Global screen effects kept in static state: a random shake offset per axis, a blinking image at
 * a stored point, and black bars that slide in from the top and bottom of a 320 by 240 area.
 * update advances the shakes one step per call and sets shakeOffsetX and shakeOffsetY. startEffect
 * arms the image, which drawEffect shows and times out. setTransition picks a bar mode and its
 * starting height, and drawTransition both paints the bars and moves them 10 pixels per call, so
 * the bars advance only as often as they are drawn. reset loads the effect image the first time
 * and clears the shakes and bars.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenFx {
    
    /**
     * Set when a shake starts and cleared by update after its time runs out; while set, further
     * shake calls on that axis are ignored.
     */
    private static boolean shakeXActive = false;
    
    private static boolean shakeYActive = false;
    
    private static int shakeXTime = 0;
    
    private static int shakeYTime = 0;
    
    /**
     * Lies in -5 to 4 while a shake runs, otherwise 0.
     */
    public static int shakeOffsetX = 0;
    
    public static int shakeOffsetY = 0;
    
    /**
     * Loaded once by reset and drawn by drawEffect.
     */
    private static Image effectImage;
    
    private static int effectX = 0;
    
    private static int effectY = 0;
    
    private static boolean effectActive = false;
    
    /**
     * Counts down once per drawEffect call.
     */
    private static int effectTimer = 0;
    
    /**
     * Current bar mode: 0 means none, 10 and unlisted values mean full black, positive values
     * close the bars to a height, and negative values open them.
     */
    private static int transition = 0;
    
    /**
     * Height in pixels of each bar, top and bottom.
     */
    private static int transitionStep = 0;
    
    private static boolean transitionRunning = false;
    
    private static int fadeTimer = 0;
    
    public static boolean fading = false;

    /**
     * Clears the shake timers and the bars' height and running flag, but leaves transition as set;
     * the effect image is loaded only when not yet present.
     */
    public static void reset() {
        shakeXTime = 0;
        shakeYTime = 0;
        shakeOffsetX = 0;
        shakeOffsetY = 0;
        if (effectImage == null) {
            effectImage = ImageLoader.createImage("/mp/mp_2.png");
        }
        transitionStep = 0;
        transitionRunning = false;
    }
    
    /**
     * The effect lasts 31 drawEffect calls: the timer starts at 30 and the effect ends when it
     * drops below 0.
     */
    public static void startEffect(int x, int y) {
        effectActive = true;
        effectX = x;
        effectY = y;
        effectTimer = 30;
    }
    
    /**
     * Sets the starting bar height for the mode and starts the movement: 1 and 2 start open at 0,
     * -1 and 3 at 60, -4 and 4 at 30, -3 and 10 at 120, and -2 at 140. Code 0 and any unlisted
     * code only store the mode, leaving the height and running flag as they were.
     */
    public static void setTransition(int transition) {
        ScreenFx.transition = transition;
        switch (transition) {
            case -3:
                transitionStep = 120;
                transitionRunning = true;
                return;
            case -2:
                transitionStep = 140;
                transitionRunning = true;
                return;
            case -4:
                transitionStep = 30;
                transitionRunning = true;
                return;
            case -1:
                transitionStep = 60;
                transitionRunning = true;
                return;
            case 0: return;
            case 1:
                transitionStep = 0;
                transitionRunning = true;
                return;
            case 2:
                transitionStep = 0;
                transitionRunning = true;
                return;
            case 3:
                transitionStep = 60;
                transitionRunning = true;
                return;
            case 4:
                transitionStep = 30;
                transitionRunning = true;
                return;
            case 10:
                transitionStep = 120;
                transitionRunning = true;
                return;
        }
    }

    public static int getTransition() {
        return transition;
    }

    public static boolean isTransitioning() {
        return transitionRunning;
    }
    
    /**
     * Each bar is a rectangle: one from the top of height transitionStep, one ending at 240.
     * Closing modes grow them by 10 per call and clamp: 1 holds at 60 and 4 at 30, while 2 at 140
     * and 3 at 120 cover the whole screen and hand over to mode 10. Opening modes shrink them: -3
     * stops and holds at 60, while -1, -2 and -4 reach 0 and reset the mode to 0. Example: -1
     * draws heights 60, 50 and so on down to 0, ending on the seventh call.
     */
    public static void drawTransition(Graphics g) {
        switch (transition) {
            case -3:
                g.setColor(0);
                g.fillRect(0, 0, 320, transitionStep);
                g.fillRect(0, 240 - transitionStep, 320, transitionStep);
                // The height changes only while running; after the clamp the bars stay at their
                // final height on every later draw.
                if (transitionRunning && (transitionStep -= 10) < 60) {
                    transitionStep = 60;
                    transitionRunning = false;
                    return;
                }
                return;
            case -4:
                g.setColor(0);
                g.fillRect(0, 0, 320, transitionStep);
                g.fillRect(0, 240 - transitionStep, 320, transitionStep);
                if (transitionRunning && (transitionStep -= 10) < 0) {
                    transitionStep = 0;
                    transitionRunning = false;
                    transition = 0;
                    return;
                }
                return;
            case -2:
                g.setColor(0);
                g.fillRect(0, 0, 320, transitionStep);
                g.fillRect(0, 240 - transitionStep, 320, transitionStep);
                if (transitionRunning && (transitionStep -= 10) < 0) {
                    transitionStep = 0;
                    transitionRunning = false;
                    transition = 0;
                    return;
                }
                return;
            case -1:
                g.setColor(0);
                g.fillRect(0, 0, 320, transitionStep);
                g.fillRect(0, 240 - transitionStep, 320, transitionStep);
                if (transitionRunning && (transitionStep -= 10) < 0) {
                    transitionStep = 0;
                    transitionRunning = false;
                    transition = 0;
                    return;
                }
                return;
            case 0:
                transitionRunning = false;
                return;
            case 1:
                g.setColor(0);
                g.fillRect(0, 0, 320, transitionStep);
                g.fillRect(0, 240 - transitionStep, 320, transitionStep);
                if (transitionRunning && (transitionStep += 10) > 60) {
                    transitionStep = 60;
                    transitionRunning = false;
                    return;
                }
                return;
            case 2:
                g.setColor(0);
                g.fillRect(0, 0, 320, transitionStep);
                g.fillRect(0, 240 - transitionStep, 320, transitionStep);
                if (transitionRunning && (transitionStep += 10) > 140) {
                    transitionStep = 140;
                    transitionRunning = false;
                    transition = 10;
                    return;
                }
                return;
            case 3:
                g.setColor(0);
                g.fillRect(0, 0, 320, transitionStep);
                g.fillRect(0, 240 - transitionStep, 320, transitionStep);
                if (transitionRunning && (transitionStep += 10) > 120) {
                    transitionStep = 120;
                    transitionRunning = false;
                    transition = 10;
                    return;
                }
                return;
            case 4:
                g.setColor(0);
                g.fillRect(0, 0, 320, transitionStep);
                g.fillRect(0, 240 - transitionStep, 320, transitionStep);
                if (transitionRunning && (transitionStep += 10) > 30) {
                    transitionStep = 30;
                    transitionRunning = false;
                    return;
                }
                return;
            // Full black, with no movement.
            case 10:
                g.setColor(0);
                g.fillRect(0, 0, 320, 240);
                transitionRunning = false;
                return;
            default:
                g.setColor(0);
                g.fillRect(0, 0, 320, 240);
                transitionRunning = false;
                return;
        }
    }
    
    /**
     * Ignored while a horizontal shake is running, so a new call neither restarts nor extends it.
     */
    public static void shakeX(int timer) { 
        if (!shakeXActive) {
            shakeXActive = true;
            ScreenFx.shakeXTime = timer;
        }
    }
    
    public static void shakeY(int timer) {
        if (!shakeYActive) {
            shakeYActive = true;
            shakeYTime = timer;
        }
    }
    
    /**
     * x and y shift the stored point. The image is drawn only when GameHelp.frameCounter mod 10 is
     * below 5, and the timer counts calls, not visible frames.
     */
    public static void drawEffect(Graphics g, int x, int y) {
        if (effectActive) {
            // blink the effect image
            if (GameHelp.frameCounter % 10 < 5) {
                g.drawImage(effectImage, effectX + x, effectY + y, 20);
            }
            if (--effectTimer < 0) {
                effectActive = false;
            }
        }
    }
    
    /**
     * While a shake is active its offset takes a fresh random value in -5 to 4 on each call, and a
     * timer of n gives n + 1 calls with offsets, since the call that finds it at 0 still sets one.
     * Example: shakeX(2) moves the view on three calls and sets 0 on the fourth.
     */
    public static void update() {
        if (shakeXActive) {
            if (shakeXTime > 0) {
                shakeXTime--;
            } else {
                shakeXActive = false;
            }
            shakeOffsetX = GameUtil.randomRange(-5, 5);
        } else {
            shakeOffsetX = 0;
        }
        if (shakeYActive) {
            if (shakeYTime > 0) {
                shakeYTime--;
            } else {
                shakeYActive = false;
            }
            shakeOffsetY = GameUtil.randomRange(-5, 5);
        } else {
            shakeOffsetY = 0;
        }
        if (fading && fadeTimer != -1 && --fadeTimer == 0) {
            fading = false;
        }
    }
}
