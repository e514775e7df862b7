/*
 * Holds one skill animation that start arms with its user, target, damage and skill id, turning
 * tile coordinates into pixel centres of 30-pixel tiles for both the source and the destination.
 * For effect types 6, 7, 8, 9 and 20 it loads sprites on first need and keeps them on the owning
 * SkillManager, so every effect of that manager shares one copy of each image. Those types also
 * build a five-int projectile array that starts at the source pixel. Types 7, 8, 9 and 20 also set
 * a facing frame on a shared sprite from the direction toward the target. reset clears the per-use
 * fields so the same object can be armed again.
 */
package unnamed;

final class SkillEffect {
    /**
     * Target tile, row then column; start takes them from the target actor when there is one,
     * otherwise from its own tileY and tileX arguments.
     */
    int tileY;
    int tileX;
    /**
     * Pixel centre of the source tile, tile * 30 + 15, where the projectile begins; tile 2 gives
     * 75.
     */
    int startX;
    int startY;
    /**
     * Pixel centre of the target tile, worked out the same way as startX and startY.
     */
    int pixelX;
    int pixelY;
    /**
     * -1 from the constructor until start sets it; reset leaves it unchanged.
     */
    int effectType;
    /**
     * Zeroed by start and reset; nothing in this class advances it.
     */
    int frame;
    int damage;
    /**
     * True from start until reset.
     */
    boolean active;
    /**
     * Copied from start; reset sets it back to -1.
     */
    int targetsEnemy;
    /**
     * Five ints built by start for types 6, 7, 8, 9 and 20; any other type leaves whatever array
     * was already here.
     */
    int[] projectile;
    NpcActor target;
    NpcActor user;
    int skillId;
    /**
     * Owner whose sprite and image fields are filled lazily and then shared by every effect
     * created with it.
     */
    final SkillManager manager;

    SkillEffect(SkillManager manager) {
        this.manager = manager;
        this.effectType = -1;
        this.skillId = -1;
    }

    /**
     * Clears per-use state only; effectType, the tiles, the pixel positions and projectile keep
     * their values until the next start.
     */
    public final void reset() {
        this.target = null;
        this.user = null;
        this.frame = 0;
        this.active = false;
        this.damage = 0;
        this.targetsEnemy = -1;
        this.skillId = -1;
    }

    /**
     * fromTileY and fromTileX give the source tile; tileY and tileX are used only when target is
     * null.
     */
    public final void start(NpcActor user, NpcActor target, int fromTileY, int fromTileX, int tileY, int tileX, int effectType, int damage, int targetsEnemy, int skillId) {
        this.active = true;
        this.frame = 0;
        this.user = user;
        this.target = target;
        this.damage = damage;
        this.targetsEnemy = targetsEnemy;
        this.skillId = skillId;
        // A live target wins over the passed tile, so the effect aims at the cell the actor
        // occupies at the moment start runs.
        if (this.target == null) {
            this.tileY = tileY;
            this.tileX = tileX;
        } else {
            this.tileY = this.target.getRow();
            this.tileX = this.target.getCol();
        }

        // Adding 15, half a tile, moves the point to the tile centre: column 4 gives 4 * 30 + 15 =
        // 135.
        this.pixelX = this.tileX * 30 + 15;
        this.pixelY = this.tileY * 30 + 15;
        this.startX = fromTileX * 30 + 15;
        this.startY = fromTileY * 30 + 15;
        this.effectType = effectType;
        // Only types 6, 7, 8, 9 and 20 do work below; for any other type no sprite is loaded and
        // no projectile is built.
        switch(effectType) {
            case 6: {
                int direction = GameUtil.angleIndex(this.startX, this.startY, this.pixelX, this.pixelY);
                // Loaded once per manager and reused by every later type-6 effect.
                if (this.manager.healSprite == null) {
                    this.manager.healSprite = new Sprite("/sk/spx_sk_6.sprite", "/sk/spx_sk_6.png");
                }

                this.projectile = new int[]{this.startX, this.startY, 6, 0, direction};
                break;
            }
            case 7:
            case 8:
            case 9:
            case 20: {
                // The image is loaded before the three sprites cut from it, so all three share one
                // copy and it is read only once.
                if (this.manager.sharedSheet == null) {
                    this.manager.sharedSheet = ImageLoader.createImage("/sk/spx_sk_7.png");
                }

                int direction = GameUtil.angleIndex(this.startX, this.startY, this.pixelX, this.pixelY);
                if (this.manager.burstSprite == null) {
                    this.manager.burstSprite = new Sprite("/sk/spx_sk_7.sprite", this.manager.sharedSheet);
                }

                if (this.manager.frostSprite == null) {
                    this.manager.frostSprite = new Sprite("/sk/spx_sk_8.sprite", this.manager.sharedSheet);
                }

                if (this.manager.explodeSprite == null) {
                    this.manager.explodeSprite = new Sprite("/sk/spx_sk_9.sprite", this.manager.sharedSheet);
                }

                // pick one of eight facing frames from the direction index
                switch(direction) {
                    // Direction 36 joins 1 to 4 in frame 0, closing the circle; an index outside 1
                    // to 36 matches no case, and the sprite keeps the frame it already had.
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 36:
                        // Type 8 uses frostSprite, 9 uses explodeSprite, and 7 and 20 fall through
                        // to burstSprite; the frame is set on the manager's sprite, so a later
                        // start of the same type replaces it.
                        switch(effectType) {
                            case 8:
                                this.manager.frostSprite.setFrame(0);
                                break;
                            case 9:
                                this.manager.explodeSprite.setFrame(0);
                                break;
                            default:
                                this.manager.burstSprite.setFrame(0);
                        }
                        break;
                    // Each later group sends a run of direction indices to the next frame: 5-8 to
                    // 1, 9-12 to 2, 13-17 to 3, 18-21 to 4, 22-26 to 5, 27-30 to 6 and 31-35 to 7.
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        switch(effectType) {
                            case 8:
                                this.manager.frostSprite.setFrame(1);
                                break;
                            case 9:
                                this.manager.explodeSprite.setFrame(1);
                                break;
                            default:
                                this.manager.burstSprite.setFrame(1);
                        }
                        break;
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        switch(effectType) {
                            case 8:
                                this.manager.frostSprite.setFrame(2);
                                break;
                            case 9:
                                this.manager.explodeSprite.setFrame(2);
                                break;
                            default:
                                this.manager.burstSprite.setFrame(2);
                        }
                        break;
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                        switch(effectType) {
                            case 8:
                                this.manager.frostSprite.setFrame(3);
                                break;
                            case 9:
                                this.manager.explodeSprite.setFrame(3);
                                break;
                            default:
                                this.manager.burstSprite.setFrame(3);
                        }
                        break;
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                        switch(effectType) {
                            case 8:
                                this.manager.frostSprite.setFrame(4);
                                break;
                            case 9:
                                this.manager.explodeSprite.setFrame(4);
                                break;
                            default:
                                this.manager.burstSprite.setFrame(4);
                        }
                        break;
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                        switch(effectType) {
                            case 8:
                                this.manager.frostSprite.setFrame(5);
                                break;
                            case 9:
                                this.manager.explodeSprite.setFrame(5);
                                break;
                            default:
                                this.manager.burstSprite.setFrame(5);
                        }
                        break;
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                        switch(effectType) {
                            case 8:
                                this.manager.frostSprite.setFrame(6);
                                break;
                            case 9:
                                this.manager.explodeSprite.setFrame(6);
                                break;
                            default:
                                this.manager.burstSprite.setFrame(6);
                        }
                        break;
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                        switch(effectType) {
                            case 8:
                                this.manager.frostSprite.setFrame(7);
                                break;
                            case 9:
                                this.manager.explodeSprite.setFrame(7);
                                break;
                            default:
                                this.manager.burstSprite.setFrame(7);
                        }
                }

                // The projectile holds start x, start y, 6, 0 and direction. Type 6 builds the same
                // array.
                this.projectile = new int[]{this.startX, this.startY, 6, 0, direction};
            }
        }

    }
}
