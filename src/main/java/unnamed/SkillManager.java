/*
 * Runs skill visuals and their combat results through a fixed pool of ten effect slots. castSkill
 * fills the first free slot, either directly for tile effects (types 0 to 5) or through the slot's
 * start method for moving effects (types 6 to 9 and 20). render is called repeatedly; on each call
 * it draws and advances every active slot, then resolves hits for slots that are still active and
 * have a target. Tile effects act at frame 6 of their animation, and moving effects act when their
 * position meets the target. hitTarget then handles counters and experience, and isIdle reports
 * when every slot is free. refreshSlots must run first, because the other methods index the slot
 * array without a null check.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Owns the slot array and the sprites the slots draw. Slots are built with this manager and reach
 * the sprites through their manager field, so one loaded sprite serves every slot of its type.
 */
public final class SkillManager 
{

    /**
     * Size of the slot pool; when all ten slots are active, a further cast is dropped with only a
     * console message.
     */
    private static final int SKILL_EFFECT_SLOT_COUNT = 10;
    /**
     * Edge of one map tile in pixels; tile coordinates are multiplied by it, so column 3 starts at
     * x 90.
     */
    private static final int TILE_SIZE = 30;
    /**
     * Half a tile, added to a tile origin to reach its centre; column 3 centres at x 105.
     */
    private static final int TILE_CENTER_OFFSET_X = 15;
    private static final int TILE_CENTER_OFFSET_Y = 15;

    /**
     * The first call allocates ten slots, each built with this manager; later calls reset the
     * existing slots instead, so sprites and slot objects are reused across battles.
     */
    public final void refreshSlots() 
	{
        // A null array means this is the first call, and nothing exists yet to reset.
        if (effectSlots == null) 
		{
            this.effectSlots = new SkillEffect[SKILL_EFFECT_SLOT_COUNT];
            for (int i = 0; i < SKILL_EFFECT_SLOT_COUNT; i++) 
			{
                effectSlots[i] = new SkillEffect(this);
            }
        } 
		else 
		{
            for (int i = 0; i < SKILL_EFFECT_SLOT_COUNT; i++) 
			{
                effectSlots[i].reset();
            }
        }
    }


	/**
	 * Scans slots in index order and claims the first one that is not active, so lower slots fill
	 * first and are drawn first. fromRow and fromCol reach only start, for moving types. targetRow
	 * and targetCol are used only when targetActor is null. Every path inside the loop returns, so
	 * at most one slot is used per cast.
	 */
	public final void castSkill(NpcActor caster, NpcActor targetActor, int fromRow, int fromCol, int targetRow, int targetCol, int effectType, int skillDamage, int targetsEnemy, int skillId)
	{
		for(int i = 0; i < SKILL_EFFECT_SLOT_COUNT; i++)
		{
			if(this.effectSlots[i].active == false)
			{   
				// Types 6 to 9 and 20 are moving effects, so the slot sets up its own motion
				// through start rather than the tile setup below.
				if(effectType == 6)
				{
					effectSlots[i].start(caster, targetActor, fromRow, fromCol, targetRow, targetCol, effectType, skillDamage, targetsEnemy, skillId);
					return;
				}
				if(effectType == 7 || effectType == 8 || effectType == 9)
				{
					effectSlots[i].start(caster, targetActor, fromRow, fromCol, targetRow, targetCol, effectType, skillDamage, targetsEnemy, skillId);
					return;
				}

				if(effectType == 20)
				{
						// Type 20 hands start -1 in place of skillId; its hit test in render uses
						// the target's dodge and the cast damage alone, never the skill tables.
						effectSlots[i].start(caster, targetActor, fromRow, fromCol, targetRow, targetCol, effectType, skillDamage, targetsEnemy, -1);
						return;
				}

				// Tile-based effects are set up directly on the free slot
				SkillEffect slot = effectSlots[i];
				// The slot is marked active before any sprite loading, so render picks it up on
				// its next call whichever branch below returns.
				slot.active = true;
				slot.frame = 0;
				slot.user = caster;
				slot.target = targetActor;
				slot.damage = skillDamage;
				slot.targetsEnemy = targetsEnemy;
				slot.skillId = skillId;
				// A given actor wins over the row and column arguments: an actor standing at row
				// 2, column 5 gives tileY 2 and tileX 5 whatever targetRow says.
				if(slot.target == null) 
				{
					slot.tileY = targetRow;
					slot.tileX = targetCol;
				} 
				else 
				{
					slot.tileY = targetActor.getRow();
					slot.tileX = targetActor.getCol();
				}

				// render switches on effectType both to draw and to resolve the hit, so it must be
				// stored before the method returns.
				slot.effectType = effectType;
				// Each tile case loads its sprite into the manager the first time that type is
				// cast and reuses it afterwards; whether it loads or not, the method ends with the
				// slot active.
				switch(effectType) 
				{
					case 0:
						if(slot.manager.hitSprite == null) 
						{
							slot.manager.hitSprite = new Sprite("/sk/spx_sk_0.sprite", "/sk/spx_sk_0.png");
							return;
						}
						break;
					case 1:
						if(slot.manager.fireSprite == null) 
						{
							slot.manager.fireSprite = new Sprite("/sk/spx_sk_1.sprite", "/sk/spx_sk_1.png");
							return;
						}
						break;
					case 2:
						if(slot.manager.iceSprite == null) 
						{
							slot.manager.iceSprite = new Sprite("/sk/spx_sk_2.sprite", "/sk/spx_sk_2.png");
							return;
						}
						break;
					case 3:
						if(slot.manager.stoneSprite == null) 
						{
							slot.manager.stoneSprite = new Sprite("/sk/spx_sk_3.sprite", "/sk/spx_sk_3.png");
						}
						// The falling stone starts two tiles (60 px) above the target tile; for
						// example row 4, col 2 gives startX 60 and startY 60.
						slot.startX = slot.tileX * TILE_SIZE;
						slot.startY = slot.tileY * TILE_SIZE - 60;
						// Logs the computed start pixels and the target tile to standard output.
						System.out.println(new StringBuffer("\u843d\u77f3\u6280\u80fd\u91ca\u653e: x=").append(slot.startX).append(
								" y=").append(slot.startY).append(" row=").append(slot.tileY).append(" col=")
								.append(slot.tileX).toString());
						return;
					case 4:
						if(slot.manager.windSprite == null) 
						{
							slot.manager.windSprite = new Sprite("/sk/spx_sk_4.sprite", "/sk/spx_sk_4.png");
							return;
						}
						break;
					case 5:
						if(slot.manager.thunderSprite == null) 
						{
							slot.manager.thunderSprite = new Sprite("/sk/spx_sk_5.sprite", "/sk/spx_sk_5.png");
						}
					// Type 5 falls through into default, which returns like the other cases.
					default:
						return;
				}
				return;
			}
		}
		// Reached only when all ten slots are active; the cast is dropped and no slot changes.
		System.out.println("\u5217\u8868\u5df2\u6ee1");
	}

    /**
     * offsetX and offsetY are added to world pixel positions to place effects on screen. A tile
     * effect at row 2, column 3 with offsets 0 draws at x 105, y 75. Frame counters move one step
     * per call, so animation speed follows how often this is called. The second pass re-reads
     * active, so a slot reset while drawing gets no hit resolution on the same call.
     */
    public final void render(Graphics g, int offsetX, int offsetY) 
	{
        int i;
        for (i = 0; i < SKILL_EFFECT_SLOT_COUNT; i++) 
		{
            SkillEffect effect;
            // Caches the slot in effect for the drawing switch; the hit pass below reads the same
            // slot through the array.
            if((effect = effectSlots[i]).active) 
			{
                switch (effect.effectType) 
				{
                    case 0:
                        // setState picks the animation frame from the slot's own counter, so slots
                        // sharing the same sprite still play independently.
                        effect.manager.hitSprite.setState(effect.frame);
                        effect.manager.hitSprite.paint(g, effect.tileX * TILE_SIZE + offsetX + TILE_CENTER_OFFSET_X,
                                effect.tileY * TILE_SIZE + offsetY + TILE_CENTER_OFFSET_Y);
                        // The counter is raised after drawing, so the hit pass sees 6 on the call
                        // that drew frame index 5.
                        effect.frame++;
                        // The effect ends on the frame after its last frame is drawn; for casts
                        // not on an enemy a hit marker is placed on the tile centre before the slot is
                        // freed.
                        if (effect.frame == effect.manager.hitSprite.getFrameCount()) 
						{
                            if (effect.targetsEnemy != 1) 
							{
                                DialogUi.addHitEffect(0, effect.tileX * TILE_SIZE + TILE_CENTER_OFFSET_X, effect.tileY * TILE_SIZE + TILE_CENTER_OFFSET_Y);
                            }

                            effect.reset();
                        }
                        break;
                    case 1: 
                        effect.manager.fireSprite.setState(effect.frame);
                        effect.manager.fireSprite.paint(g, effect.tileX * TILE_SIZE + offsetX + TILE_CENTER_OFFSET_X,
                                effect.tileY * TILE_SIZE + offsetY + TILE_CENTER_OFFSET_Y);
                        effect.frame++;
                        if (effect.frame == effect.manager.fireSprite.getFrameCount()) 
						{
                            if (effect.targetsEnemy != 1) 
							{
                                DialogUi.addHitEffect(0, effect.tileX * TILE_SIZE + TILE_CENTER_OFFSET_X, effect.tileY * TILE_SIZE + TILE_CENTER_OFFSET_Y);
                            }

                            effect.reset();
                        }
                        break;
                    case 2:
                        effect.manager.iceSprite.setState(effect.frame);
                        effect.manager.iceSprite.paint(g, effect.tileX * TILE_SIZE + offsetX + TILE_CENTER_OFFSET_X,
                                effect.tileY * TILE_SIZE + offsetY + TILE_CENTER_OFFSET_Y);
                        effect.frame++;
                        if (effect.frame == effect.manager.iceSprite.getFrameCount()) 
						{
                            if (effect.targetsEnemy != 1) 
							{
                                DialogUi.addHitEffect(0, effect.tileX * TILE_SIZE + TILE_CENTER_OFFSET_X, effect.tileY * TILE_SIZE + TILE_CENTER_OFFSET_Y);
                            }

                            effect.reset();
                        }
                        break;
                    case 3: //落石
                        effect.manager.stoneSprite.setState(effect.frame);
                        // The stone is drawn at its falling position, not at the tile. Starting 60
                        // px above, it drops 10 px a call: for row 4 it goes from startY 60 to 120
                        // over six calls, then stays there.
                        effect.manager.stoneSprite.paint(g, offsetX + effect.startX + TILE_CENTER_OFFSET_X, effect.startY + offsetY + TILE_CENTER_OFFSET_Y);
                        effect.frame++;
                        if (effect.startY < effect.tileY * TILE_SIZE)
						{
                            effect.startY += 10;
                        } else 
						{
                            // After it reaches the row, startY is pinned to the row position so the
                            // stone does not overshoot.
                            effect.startY = effect.tileY * TILE_SIZE;
                        }

                        if (effect.frame == effect.manager.stoneSprite.getFrameCount()) 
						{
                            if (effect.targetsEnemy != 1) 
							{
                                DialogUi.addHitEffect(0, effect.tileX * TILE_SIZE + TILE_CENTER_OFFSET_X, effect.tileY * TILE_SIZE + TILE_CENTER_OFFSET_Y);
                            }

                            effect.reset();
                        }
                        break;
                    case 4:
                        effect.manager.windSprite.setState(effect.frame);
                        // Wind and thunder add a full tile (30) to y rather than half a tile, so
                        // they sit half a tile lower than the other tile effects.
                        effect.manager.windSprite.paint(g, effect.tileX * TILE_SIZE + offsetX + TILE_CENTER_OFFSET_X, 
											effect.tileY * TILE_SIZE + offsetY + TILE_SIZE);
                        effect.frame++;
                        if (effect.frame == effect.manager.windSprite.getFrameCount())
						{
                            // The hit marker at the end of the animation follows the target: wind
                            // marks casts on an enemy, or casts on no enemy only when no target is
                            // set; thunder does the reverse.
                            if (effect.targetsEnemy == 1) 
							{
                                DialogUi.addHitEffect(0, effect.tileX * TILE_SIZE + TILE_CENTER_OFFSET_X, effect.tileY * TILE_SIZE + TILE_CENTER_OFFSET_Y);
                            }

                            if (effect.targetsEnemy == 0 && effect.target == null) 
							{
                                DialogUi.addHitEffect(0, effect.tileX * TILE_SIZE + TILE_CENTER_OFFSET_X, effect.tileY * TILE_SIZE + TILE_CENTER_OFFSET_Y);
                            }

                            effect.reset();
                        }
                        break;
                    case 5:
                        effect.manager.thunderSprite.setState(effect.frame);
                        effect.manager.thunderSprite.paint(g, effect.tileX * TILE_SIZE + offsetX + TILE_CENTER_OFFSET_X, effect.tileY * TILE_SIZE + offsetY + TILE_SIZE);
                        effect.frame++;
                        if (effect.frame == effect.manager.thunderSprite.getFrameCount()) 
						{
                            if (effect.targetsEnemy == 0) 
							{
                                DialogUi.addHitEffect(0, effect.tileX * TILE_SIZE + TILE_CENTER_OFFSET_X, effect.tileY * TILE_SIZE + TILE_CENTER_OFFSET_Y);
                            }

                            if (effect.targetsEnemy == 1 && effect.target == null) 
							{
                                DialogUi.addHitEffect(0, effect.tileX * TILE_SIZE + TILE_CENTER_OFFSET_X, effect.tileY * TILE_SIZE + TILE_CENTER_OFFSET_Y);
                            }

                            effect.reset();
                        }
                        break;
                    case 6:
                        // Projectiles advance through moveByAngle; projectile[0] and projectile[1] are the
                        // drawn position, and once projectile[3] exceeds 20 the shot ends at pixelX/pixelY
                        // even if nothing was hit.
                        effect.projectile = GameUtil.moveByAngle(effect.projectile);
                        // The heal projectile is drawn at its exact position, while the other
                        // moving effects are drawn 10 px higher.
                        effect.manager.healSprite.paint(g, effect.projectile[0] + offsetX, effect.projectile[1] + offsetY);
                        if (effect.projectile[3] > 20) 
						{
                            DialogUi.addHitEffect(0, effect.pixelX, effect.pixelY);
                            effect.reset();
                        }
                        break;
					case 7:
					case 20:
						// Types 7 and 20 share this sprite and motion; they differ only in how the
						// hit is resolved below.
						effect.projectile = GameUtil.moveByAngle(effect.projectile);
                        effect.manager.burstSprite.paint(g, effect.projectile[0] + offsetX, effect.projectile[1] + offsetY - 10);
                        if (effect.projectile[3] > 20) 
						{
                            DialogUi.addHitEffect(0, effect.pixelX, effect.pixelY);
                            effect.reset();
                        }
						break;
                    case 8:
                        effect.projectile = GameUtil.moveByAngle(effect.projectile);
                        effect.manager.frostSprite.paint(g, effect.projectile[0] + offsetX, effect.projectile[1] + offsetY - 10);

                        // The frame is advanced on the shared sprite rather than in the slot, so
                        // with several frost projectiles active the animation steps once for each
                        // of them per call.
                        effect.manager.frostSprite.nextFrame();

                        if (effect.projectile[3] > 20) 
						{
                            DialogUi.addHitEffect(0, effect.pixelX, effect.pixelY);
                            effect.reset();
                        }
                        break;
					case 9:
						effect.projectile = GameUtil.moveByAngle(effect.projectile);
                        effect.manager.explodeSprite.paint(g, effect.projectile[0] + offsetX, effect.projectile[1] + offsetY - 10);

                        effect.manager.explodeSprite.nextFrame();
                        if (effect.projectile[3] > 20) 
						{
                            DialogUi.addHitEffect(0, effect.pixelX, effect.pixelY);
                            effect.reset();
                        }
                        break;
					default:
						break;
                }
            }
			
            // Only slots still active after drawing, and holding a target, are resolved here; tile
            // casts aimed at a bare row and column never deal damage in this method.
            if((effect = effectSlots[i]).active && effect.target != null) 
			{
                NpcActor target;
                // Tile types act on the single call where frame is 6; moving types test overlap on
                // every call until they hit or time out.
                switch(this.effectSlots[i].effectType) 
				{
                    case 0:
                        target = this.effectSlots[i].target;
                        // Tile effects apply damage exactly once, at frame 6, and only when targetsEnemy
                        // is 1; an animation shorter than 7 frames never reaches it.
                        if(this.effectSlots[i].frame == 6 && target.visible && !target.dead && this.effectSlots[i].targetsEnemy == 1) 
						{
                            // The skill's getHitChance is its chance to hit in percent; a miss, or an
                            // invincible target, shows marker type 1 above the target instead.
                            if(GameUtil.randomBelow(100) < NpcTable.getHitChance(this.effectSlots[i].skillId) && !target.stats.fullEvade) 
							{
                                target.takeHit();
                                // Damage is the skill's base damage plus the cast damage plus the
                                // caster's attack, passed to changeHp as a negative value.
                                target.changeHp(-(NpcTable.getBaseDamage(this.effectSlots[i].skillId) 
														+ this.effectSlots[i].damage + this.effectSlots[i].user.stats.getFinalHit()));
                                hitTarget(this.effectSlots[i].manager, this.effectSlots[i].user, target, false);
                            } 
							else 
							{
                                // A miss marker sits 15 px right of and 20 px above the target's
                                // position.
                                DialogUi.addHitEffect(1, target.positionX + 15, target.positionY - 20);
                            }
                        }
                        break;
                    case 1:
                        target = this.effectSlots[i].target;
                        if(this.effectSlots[i].frame == 6 && target.visible && !target.dead && this.effectSlots[i].targetsEnemy == 1) 
						{
                            if(GameUtil.randomBelow(100) < NpcTable.getHitChance(this.effectSlots[i].skillId) && !target.stats.fullEvade) 
							{
                                target.takeHit();
                                target.changeHp(-(NpcTable.getBaseDamage(this.effectSlots[i].skillId) 
														+ this.effectSlots[i].damage + this.effectSlots[i].user.stats.getFinalHit()));
                                hitTarget(this.effectSlots[i].manager, this.effectSlots[i].user, target, false);
                            } 
							else 
							{
                                DialogUi.addHitEffect(1, target.positionX + 15, target.positionY - 20);
                            }
                        }
                        break;
                    case 2:
                        target = this.effectSlots[i].target;
                        if(this.effectSlots[i].frame == 6 && target.visible && !target.dead && this.effectSlots[i].targetsEnemy == 1) 
						{
                            if(GameUtil.randomBelow(100) < NpcTable.getHitChance(this.effectSlots[i].skillId) && !target.stats.fullEvade) 
							{
                                target.takeHit();
                                target.changeHp(-(NpcTable.getBaseDamage(this.effectSlots[i].skillId) 
															+ this.effectSlots[i].damage
															+ this.effectSlots[i].user.stats.getFinalHit()));
                                hitTarget(this.effectSlots[i].manager, this.effectSlots[i].user, target, false);
                            } 
							else 
							{
                                DialogUi.addHitEffect(1, target.positionX + 15, target.positionY - 20);
                            }
                        }
                        break;
                    case 3: //落石
                        target = this.effectSlots[i].target;
                         if(this.effectSlots[i].frame == 6 && target.visible && !target.dead && this.effectSlots[i].targetsEnemy == 1) 
						{
                            if(GameUtil.randomBelow(100) < NpcTable.getHitChance(this.effectSlots[i].skillId) && !target.stats.fullEvade) 
							{
                                target.takeHit();
                                target.changeHp(-(NpcTable.getBaseDamage(this.effectSlots[i].skillId) 
														+ this.effectSlots[i].damage + this.effectSlots[i].user.stats.getFinalHit()));
                                hitTarget(this.effectSlots[i].manager, this.effectSlots[i].user, target, false);
                            } 
							else 
							{
                                DialogUi.addHitEffect(1, target.positionX + 15,target.positionY - 20);
                            }
                        }
                        break;
                    case 4:
                        target = this.effectSlots[i].target;
                        // Wind applies its skill to targets that are not enemies (targetsEnemy
                        // 0), whereas thunder applies it to enemies (targetsEnemy 1).
                        if (this.effectSlots[i].frame == 6 && target.visible && !target.dead && this.effectSlots[i].targetsEnemy == 0) 
						{
                            // Applies the skill's own effect, with no roll and no HP change.
                            target.applySkill(this.effectSlots[i].skillId);
                        }
                        break;
                    case 5:
                        target = this.effectSlots[i].target;
                        if (this.effectSlots[i].frame == 6 && target.visible && !target.dead && this.effectSlots[i].targetsEnemy == 1) 
						{
                            target.applySkill(this.effectSlots[i].skillId);
                        }
                        break;
                    case 6:
                        target = this.effectSlots[i].target;
                        // Tests the projectile point against the target's position with a 30 by 30
                        // size, one tile. Unlike types 7 to 20 there is no dead check here. Either
                        // outcome resets the slot, so each projectile resolves at most once.
                        if(GameUtil.intersects(this.effectSlots[i].projectile[0], this.effectSlots[i].projectile[1], 
														target.getX(), target.getY(), 30, 30) && this.effectSlots[i].targetsEnemy == 1) 
						{
                            if(GameUtil.randomBelow(100) < NpcTable.getHitChance(this.effectSlots[i].skillId) && !target.stats.fullEvade) 
							{
                                target.takeHit();
                                // A heal projectile that lands applies buff 3 instead of changing
                                // HP, and hitTarget is not called for it.
                                target.buff(3);
                                this.effectSlots[i].reset();
                            } 
							else 
							{
                                DialogUi.addHitEffect(1, target.positionX + 15, target.positionY - 20);
                                this.effectSlots[i].reset();
                            }
                        }
                        break;
                    case 7:
                        target = this.effectSlots[i].target;
                        if(GameUtil.intersects(this.effectSlots[i].projectile[0], this.effectSlots[i].projectile[1], 
														target.getX(), target.getY(), 30, 30) && !target.stats.isDead() && this.effectSlots[i].targetsEnemy == 1) 
						{
                            if(GameUtil.randomBelow(100) < NpcTable.getHitChance(this.effectSlots[i].skillId) && !target.stats.fullEvade) 
							{
                                target.takeHit();
                                target.changeHp(-(NpcTable.getBaseDamage(this.effectSlots[i].skillId) 
														+ this.effectSlots[i].damage 
														+ this.effectSlots[i].user.stats.getFinalHit()));
                                hitTarget(this.effectSlots[i].manager, this.effectSlots[i].user, target, false);
                                this.effectSlots[i].reset();
                            } 
							else 
							{
                                DialogUi.addHitEffect(1, target.positionX + 15, target.positionY - 20);
                                this.effectSlots[i].reset();
                            }
                        }
                        break;
                    case 8:
                        target = this.effectSlots[i].target;
                        if(GameUtil.intersects(this.effectSlots[i].projectile[0], this.effectSlots[i].projectile[1],
														target.getX(), target.getY(), 30, 30) && !target.stats.isDead() && this.effectSlots[i].targetsEnemy == 1) 
						{
                            if(GameUtil.randomBelow(100) < NpcTable.getHitChance(this.effectSlots[i].skillId) && !target.stats.fullEvade) 
							{
                                target.takeHit();
                                target.changeHp(-(NpcTable.getBaseDamage(this.effectSlots[i].skillId) 
												+ this.effectSlots[i].damage 
												+ this.effectSlots[i].user.stats.getFinalHit()));
                                // The skill's extra effect is applied only if the target survived
                                // the damage; the hitTarget call that follows handles the kill
                                // case.
                                if(target.stats.getHp() > 0) 
								{
                                    target.applySkill(this.effectSlots[i].skillId);
                                }
                                hitTarget(this.effectSlots[i].manager, this.effectSlots[i].user, target, false);
                                this.effectSlots[i].reset();
                            } 
							else 
							{
                                DialogUi.addHitEffect(1, target.positionX + 15, target.positionY - 20);
                                this.effectSlots[i].reset();
                            }
                        }
                        break;
                    case 9:
                        target = this.effectSlots[i].target;
                        if (GameUtil.intersects(this.effectSlots[i].projectile[0], this.effectSlots[i].projectile[1], target.getX(), target.getY(), 30, 30) && !target.stats.isDead() && this.effectSlots[i].targetsEnemy == 1) 
						{
                            if (GameUtil.randomBelow(100) < NpcTable.getHitChance(this.effectSlots[i].skillId) && !target.stats.fullEvade) 
							{
                                target.takeHit();
                                target.changeHp(-(NpcTable.getBaseDamage(this.effectSlots[i].skillId) + this.effectSlots[i].damage + this.effectSlots[i].user.stats.getFinalHit()));
                                if (target.stats.getHp() > 0) 
								{
                                    target.applySkill(this.effectSlots[i].skillId);
                                }
                                hitTarget(this.effectSlots[i].manager, this.effectSlots[i].user, target, false);
                                this.effectSlots[i].reset();
                            } else 
							{
                                DialogUi.addHitEffect(1, target.positionX + 15, target.positionY - 20);
                                this.effectSlots[i].reset();
                            }
                        }
                        break;
					case 20:
						target = this.effectSlots[i].target;
						if (GameUtil.intersects(this.effectSlots[i].projectile[0], this.effectSlots[i].projectile[1], target.getX(), target.getY(), 30, 30) && !target.stats.isDead() && this.effectSlots[i].targetsEnemy == 1) 
						{
							// Logs the target's id and its dodge value to standard output.
							System.out.println("攻击Num="+target.numId+" Miss=="+target.stats.getFinalDodge());
							// Hits when the roll exceeds the target's dodge: with dodge 30, rolls
							// of 31 and up hit. Damage is the cast damage alone, and this is the
							// only branch that allows a counter.
							if (GameUtil.randomBelow(100) > target.stats.getFinalDodge() && !target.stats.fullEvade) 
							{
                                target.takeHit();
                                target.changeHp(-this.effectSlots[i].damage);
                                hitTarget(this.effectSlots[i].manager, this.effectSlots[i].user, target, true);
                                this.effectSlots[i].reset();
                            } 
							else 
							{
								// The target plays its dodge reaction, and the miss marker is
								// drawn 5 px higher than for skill misses.
								target.dodge();
                                DialogUi.addHitEffect(1, target.positionX + 15, target.positionY - 25);
                                this.effectSlots[i].reset();
                            }
                        }

						break;
                }
            }
        }
    }

    /**
     * True only when no slot is active; callers can use it to wait for every skill effect to
     * finish. refreshSlots must have run first.
     */
    public final boolean isIdle()
	{
        for (int i = 0; i < SKILL_EFFECT_SLOT_COUNT; i++)
		{
            if (effectSlots[i].active) 
			{
                return false;
            }
        }
        return true;
    }

    // A surviving target may strike back; otherwise an attacker on side -1 gains experience
    static void hitTarget(SkillManager manager, NpcActor attacker, NpcActor target, boolean allowCounter) 
	{
        // Called after changeHp, so HP above zero means the target survived. That branch always
        // returns, so experience comes only from kills.
        if (target.stats.getHp() > 0) 
		{
            // A counter needs the flag, a roll under the target's counter rate, and the attacker
            // being in range according to battleScene.
            if (allowCounter && GameUtil.randomBelow(100) < target.stats.getFinalCounter() && NpcManager.battleScene.isTargetInRange(target, attacker)) 
			{
                // The target is flagged to strike back and aimed at the attacker; this method only
                // marks the counter, and the strike itself is handled elsewhere.
                target.returnPending = true;
                target.setTarget(attacker);
            }

            return;
        }
		
        // Kills by actors on any other side give no experience.
        if (attacker.getSide() == -1) 
		{
            // Kept from before addExp so that a level gained from this kill can be detected below.
            int previousLevel = attacker.stats.level;
            // The base experience is the target's level, doubled when the attacker's experience
            // bonus is on; for example, target level 5 with doubling gives 10 before scaleByLevelGap.
            int gainedExp = attacker.stats.scaleByLevelGap(target.getLevel() * (!attacker.stats.hasDoubleExp() ? 1 : 2), target.stats.level);
            attacker.stats.addExp(gainedExp);
            // A level gained from this kill shows marker type 3 over the attacker and calls
            // showLevelUp.
            if (attacker.stats.level > previousLevel) 
			{
                DialogUi.addHitEffect(3, attacker.positionX + 15, attacker.positionY - 20);
                attacker.showLevelUp();
            }
        }
    }

    Image sharedSheet;               
	
    /**
     * These sprites are shared by every slot. castSkill loads the six tile-effect sprites on first
     * use. render reads healSprite, burstSprite, frostSprite and explodeSprite directly, so they
     * must be set before a moving effect is drawn.
     */
    Sprite healSprite;
    Sprite hitSprite;
    Sprite fireSprite;
    Sprite iceSprite;
    Sprite stoneSprite;
    Sprite windSprite;
    Sprite thunderSprite;
	Sprite burstSprite;
	Sprite frostSprite;
	Sprite explodeSprite;

    /**
     * Null until refreshSlots runs, then holds exactly ten slots. Index order fixes both which
     * free slot a cast takes and the drawing order, so later slots draw over earlier ones.
     */
    private SkillEffect[] effectSlots;
}
