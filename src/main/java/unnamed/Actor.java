/*
 * Base state for game objects: position, speed, facing, ids, visibility and death flags, two
 * held-key slots starting at -1, and a 20 by 12 hit box; subclasses handle keys, and onEvent does
 * nothing.
 */
package unnamed;

public abstract class Actor {

    public int positionX;

    public int positionY;

    public int moveSpeed;

    public int direction = 1;
    
    public int numId;

    public int roleId;

    public int actorType = -1;

    public int spriteId;
    
    public boolean visible = true;

    public boolean dead = false;

    public int[] heldKeys = { -1, -1 };

    public int hitWidth = 20;

    public int hitHeight = 12;

    public final void setPosition(int x, int y) {
        this.positionX = x;
        this.positionY = y;
    }

    public void onEvent(byte eventId) {
    }

    public abstract void keyReleased(int keyCode);

    public abstract void keyPressed(int keyCode);
}
