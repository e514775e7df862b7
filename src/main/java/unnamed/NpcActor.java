/*
 * Drives one battle-map unit: it loads the unit's sprites and stats by npc id, tracks which
 * animation it is in, and plays out attacks, counters, item use, casts, level-ups and deaths frame
 * by frame. Image and sprite templates are loaded once into static fields and shared by every
 * instance, while each actor keeps its own Sprite copies so frame positions stay separate.
 * initState must run after roleId and direction are set and before render or update, and setTarget
 * must run before any attack or item use. Each frame, render draws the unit and its effects and
 * then advances the animation state machine, while update moves the unit along a path or by held
 * keys. tickTimers starts each turn: it restores the permission flags in stats and counts every
 * status timer down by one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.MyMid;

/**
 * Extends Actor, which supplies positionX, positionY, direction, roleId, spriteId, heldKeys,
 * visible, dead, moveSpeed and the hit box sizes used here.
 */
public final class NpcActor extends Actor {
    /**
     * Holds 59 strings, the same count as the entries in animIds.
     */
    public static final String[] nameList = {"\u5218\u90a6", "\u97e9\u4fe1", "\u5f6d\u8d8a", "\u6a0a\u54d9", "\u5468\u52c3",
        "\u5415\u6cfd", "\u590f\u4faf\u5a74", "\u90e6\u5546", "\u704c\u5a74", "\u5468\u660c", "\u7eaa\u4fe1",
        "\u66f9\u53c2", "\u5f20\u826f", "\u9648\u5e73", "\u8427\u4f55", "\u90e6\u98df\u5176", "\u9646\u8d3e",
        "\u9648\u5a74", "\u9879\u7fbd", "\u9f99\u4e14", "\u66f9\u548e", "\u5b63\u5e03", "\u9879\u5e84",
        "\u5171\u6556", "\u949f\u79bb\u6627", "\u9ee5\u5e03", "\u7530\u5b89", "\u865e\u5b50\u671f", "\u9879\u58f0",
        "\u8303\u589e", "\u6b66\u6d89", "\u5468\u6bb7", "\u9879\u4f2f", "\u5200\u76fe\u5175", "\u9a91\u5175",
        "\u957f\u5f13\u5175", "\u957f\u621f\u5175", "\u5f29\u5175", "\u5f13\u9a91\u5175", "\u8c0b\u58eb",
        "\u667a\u56ca", "\u5c71\u8d3c\u9996\u9886", "\u6076\u8d3c\u9996\u9886", "\u6c9b\u53bf\u53bf\u4ee4",
        "\u53bf\u4ee4\u8c0b\u58eb", "\u96cd\u9f7f", "\u9648\u7559\u53bf\u4ee4", "\u6885\u92d7", "\u7ae0\u90af",
        "\u53f8\u9a6c\u6b23", "\u865e\u59ec", "\u7cae\u8f66", "\u72af\u4eba", "\u523d\u5b50\u624b", "\u7cae\u5b98",
        "\u8463\u7ff3", "\u695a\u56fd\u5927\u5c06", "\u7cae\u8f66", "\u9879\u7fbd\u00b7\u771f"};
    /**
     * The actor that attacks, counters and item use act on; render also replaces it with the
     * attacker when a counter is queued.
     */
    private NpcActor target;
	/**
	 * Static Sprite fields are templates built once from a png and a sprite file. The matching
	 * instance fields are copies made with new Sprite(template), so each actor keeps its own frame
	 * index.
	 */
	private static Sprite spriteSk0;
	private Sprite bodySprite;
	private static Image imgSk0;
	private static Sprite spriteSk1;
	private static Image imgSk1;
	private static Sprite spriteSk2;
	private static Image imgSk2;
	private static Sprite spriteSk3;
	private static Image imgSk3;
	private static Sprite spriteSk4;
	private static Image imgSk4;
	/**
	 * Template for the hit effect that takeHit restarts and render plays above the unit.
	 */
	private static Sprite aidaSprite;
	private Sprite aidaEffect;
	private static Image imgAida;
	private static Sprite useSprite;
	private Sprite useEffect;
	private static Image imgUse;
	/**
	 * The stun template is cut from the same sheet as the use effect, imgUse.
	 */
	private static Sprite stunSprite;
	private Sprite stunEffect;
	private static Image imgDu;
	private static Sprite duSprite;
	private Sprite duEffect;
	private static Image imgJingzhi;
	private static Sprite jingzhiSprite;
	private Sprite jingzhiEffect;
	private static Image imgZhanli;
	private static Sprite zhanliSprite;
	private Sprite zhanliEffect;
	/**
	 * One sheet backs both missSprite and fanjiSprite.
	 */
	private static Image imgMissFanji;
	private static Sprite missSprite;
	private Sprite missEffect;
	private static Sprite fanjiSprite;
	private Sprite fanjiEffect;
	private static Image imgBaoqi;
	private static Sprite baoqiSprite;
	private Sprite baoqiEffect;
	private static Image imgSpxSk6;
	private static Sprite spxSk6Sprite;
	private Sprite spxSk6Effect;
	private static Image imgJiangdi;
	private static Sprite jiangdiSprite;
	private Sprite jiangdiEffect;
	private static Image imgBufan;
	private static Sprite bufanSprite;
	private Sprite bufanEffect;
	/**
	 * Markers drawn beside the unit: imgWait while waiting, imgWo for side -1 and imgDi for side
	 * 1.
	 */
	private static Image imgWait;
	private static Image imgDi;
	private static Image imgWo;
	/**
	 * Set by chooseAttackAnim and chooseCounterAnim; render clears it on the last frame of the
	 * attack or counter.
	 */
	private boolean attacking = false;
	/**
	 * Stays true until the hit animation (12 or 13) reaches its last frame.
	 */
	private boolean takingHit = false;
	/**
	 * True while the dodge sidestep moves offsetX or offsetY by 2 pixels per frame.
	 */
	private boolean stepping = false;
	private boolean casting = false;
	private boolean waiting = false;
	/**
	 * True while the hit effect aidaEffect plays; its last frame either starts a queued counter or
	 * tries the auto-heal.
	 */
	private boolean hitting = false;
	/**
	 * Read by the item user's render (state 18), which holds its pose until this turns false on
	 * the target.
	 */
	private boolean useEffectPlaying = false;
	private boolean itemUsing = false;
	public boolean hasEffect = false;
	// set once a turn's status damage has been applied, and once an extra turn has been taken
	public boolean effectApplied = false;
	public boolean extraTurnUsed = false;
	/**
	 * True while bodySprite, the attack effect for the current facing, plays once through.
	 */
	private boolean directionEffectActive = false;
	public boolean ready = false;
	/**
	 * A queued counter; render starts it only after the dodge step or the hit effect has finished.
	 */
	public boolean returnPending = false;
	/**
	 * Set only by setSkillId(26); read when a cast animation ends to chain into startCast.
	 */
	private boolean skillPending = false;
	private int skillId = -1;
	/**
	 * Step offsets in pixels, kept apart from the camera offsets render takes as parameters. A
	 * dodge moves them by 2 per frame from 0 to -8 or 8, and they then drift back by 1 per frame.
	 */
	private int offsetX = 0;
	private int offsetY = 0;
	/**
	 * Step direction, 0 up, 1 down, 2 left, 3 right; dodge sets it at a right angle to the facing.
	 */
	private int moveDir = 0;
	/**
	 * Set by buff and cleared in tickTimers when ailment type 1 runs out; while true, render draws
	 * spxSk6Effect.
	 */
	private boolean buffing = false;
	/**
	 * Death blink: blinkVisible toggles on every third tick, and blinkCount counts down from 50
	 * set in die.
	 */
	private boolean blinkVisible = true;
	private int blinkCount = 20;
	/**
	 * Tick counters: waitTimer for the hold pose (61, from 20) and actionTimer for the level-up
	 * pose (62, from 30); isTimed reports actionTimer.
	 */
	private int waitTimer = 0;
	private int actionTimer = 0;
    public UnitStats stats;
    // sprite file id per npc id
    public static final int[] animIds = {
		20, 3, 3, 3, 6, 6, 7, 7, 7, 7, 7, 7, 11, 11, 11, 11, 11, 11, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4,
		11, 11, 11, 11, 0, 0, 7, 6, 7, 7, 11, 11, 0, 6, 11, 11, 4, 11, 7, 4, 4, 16, 22, 23, 24, 11, 4, 7, 22, 21,
	};
	/**
	 * Current animation code last passed to onEvent; render and updateDirAnim branch on it.
	 */
	private byte animState = 1;
	private byte lastAnim = -1;
	private Sprite mainSprite;
	private boolean spriteShown;
	/**
	 * While pathMode is on, update walks through path, whose rows are [row, col] cells compared
	 * with positionY / 30 and positionX / 30.
	 */
	private boolean pathMode = false;
    private byte[][] path;
	private int pathIndex = 0;
	private int pathLength = 0;
	/**
	 * 0 until a one-shot map script for this actor has fired; initState resets it.
	 */
	private int triggerDone = 0;
    /**
     * Set true by resetMoveFlags and false by tickTimers; only written here.
     */
    public boolean idle = false;
	/**
	 * Side 1 is the default. Side -1 gains exp on kills, shows mp, draws imgWo and makes a zero-hp
	 * event close the battle action.
	 */
	private int side = 1;
	/**
	 * Which status icon, 0 to 5, render is showing; it rotates through the active statuses in
	 * nextStatusIndex order.
	 */
	private int effectIndex = 0;

    /**
     * Only stats is created here; mainSprite and the effects stay null until initState.
     */
    public NpcActor() {
        this.stats = new UnitStats();
    }

    /**
     * Builds sprites and stats for the current roleId and resets the per-battle state, so roleId
     * and direction must be set first. Calling it again reuses any sprite copies already built.
     */
    public final void initState() {
		this.dead = false;
		this.spriteShown = true;
		// Hit box is one 30-pixel cell shrunk to 20 by 20.
		this.hitWidth = 20;
		this.hitHeight = 20;
		// spriteId is the sprite file id from animIds; npc 0 uses the preloaded
		// loading-screen sprite instead.
		this.spriteId = animIds[this.roleId];
		this.triggerDone = 0;
		// Any exception while loading is swallowed, which leaves mainSprite null for this actor.
		try {
			if (this.mainSprite == null) {
				if (this.roleId == 0) {
					this.mainSprite = new Sprite(LoadingScreen.npcSprite);
				} else {
					// NpcManager caches image and sprite per sprite file id, so npc ids 1, 2 and
					// 3, which all map to file 3, load it once.
					if (NpcManager.images[this.spriteId] == null) {
						NpcManager.images[this.spriteId] = ImageLoader.createImage(
	new StringBuffer("/npc/n_").append(this.spriteId).append(".png").toString());
					}
					if (NpcManager.npcSprites[this.spriteId] == null) {
						NpcManager.npcSprites[this.spriteId] = new Sprite(
	new StringBuffer("/npc/n_").append(this.spriteId).append(".sprite").toString(), NpcManager.images[this.spriteId]);
					}
					this.mainSprite = new Sprite(NpcManager.npcSprites[this.spriteId]);
				}
			}
		} catch (Exception e) {
		}
		// Shared markers are loaded the first time any actor initialises.
		if (imgWait == null) {
			imgWait = ImageLoader.createImage("/npc/npc_wait.png");
		}
		if (imgDi == null) {
			imgDi = ImageLoader.createImage("/ui/di.png");
		}
		if (imgWo == null) {
			imgWo = ImageLoader.createImage("/ui/wo.png");
		}
		// Chooses the attack effect sheet by npc id: sk_3 for ids 0 and 1, sk_1, sk_2 and sk_4 for
		// the listed ids, and sk_0 for the rest.
		switch (this.roleId) {
		case 0: 
		case 1: 
			if (imgSk3 == null) {
				imgSk3 = ImageLoader.createImage("/npc/sk_3.png");
			}
			if (spriteSk3 == null) {
				spriteSk3 = new Sprite("/npc/sk_3.sprite", imgSk3);
			}
			if (this.bodySprite == null) {
				this.bodySprite = new Sprite(spriteSk3);
			}
			break;
		case 2: 
		case 3: 
		case 21: 
		case 22: 
		case 23: 
		case 33: 
		case 34: 
		case 41: 
			if (imgSk0 == null) {
				imgSk0 = ImageLoader.createImage("/npc/sk_0.png");
			}
			if (spriteSk0 == null) {
				spriteSk0 = new Sprite("/npc/sk_0.sprite", imgSk0);
			}
			if (this.bodySprite == null) {
				this.bodySprite = new Sprite(spriteSk0);
			}
			break;
		case 4: 
		case 5: 
		case 19: 
		case 20: 
		case 24: 
		case 25: 
		case 26: 
		case 36: 
		case 42: 
		case 45: 
		case 48: 
			if (imgSk1 == null) {
				imgSk1 = ImageLoader.createImage("/npc/sk_1.png");
			}
			if (spriteSk1 == null) {
				spriteSk1 = new Sprite("/npc/sk_1.sprite", imgSk1);
			}
			if (this.bodySprite == null) {
				this.bodySprite = new Sprite(spriteSk1);
			}
			break;
		case 12: 
		case 13: 
		case 14: 
		case 15: 
		case 16: 
		case 17: 
		case 29: 
		case 30: 
		case 31: 
		case 32: 
		case 39: 
		case 40: 
		case 43: 
		case 44: 
		case 46: 
			if (imgSk2 == null) {
				imgSk2 = ImageLoader.createImage("/npc/sk_2.png");
			}
			if (spriteSk2 == null) {
				spriteSk2 = new Sprite("/npc/sk_2.sprite", imgSk2);
			}
			if (this.bodySprite == null) {
				this.bodySprite = new Sprite(spriteSk2);
			}
			break;
		case 18: 
			if (imgSk4 == null) {
				imgSk4 = ImageLoader.createImage("/npc/sk_4.png");
			}
			if (spriteSk4 == null) {
				spriteSk4 = new Sprite("/npc/sk_4.sprite", imgSk4);
			}
			if (this.bodySprite == null) {
				this.bodySprite = new Sprite(spriteSk4);
			}
			break;
		default: 
			if (imgSk0 == null) {
				imgSk0 = ImageLoader.createImage("/npc/sk_0.png");
			}
			if (spriteSk0 == null) {
				spriteSk0 = new Sprite("/npc/sk_0.sprite", imgSk0);
			}
			if (this.bodySprite == null) {
				this.bodySprite = new Sprite(spriteSk0);
			}
			break;
		}
		// Each status and feedback effect follows the same three steps: load the sheet once, build
		// the template once, then give this actor its own copy.
		if (imgAida == null) {
			imgAida = ImageLoader.createImage("/npc/aida_0.png");
		}
		if (aidaSprite == null) {
			aidaSprite = new Sprite("/npc/aida_0.sprite", imgAida);
		}
		if (this.aidaEffect == null) {
			this.aidaEffect = new Sprite(aidaSprite);
		}
		if (imgUse == null) {
			imgUse = ImageLoader.createImage("/npc/use.png");
		}
		if (useSprite == null) {
			useSprite = new Sprite("/npc/use.sprite", imgUse);
		}
		if (this.useEffect == null) {
			this.useEffect = new Sprite(useSprite);
		}
		if (stunSprite == null) {
			stunSprite = new Sprite("/npc/xuanyun.sprite", imgUse);
		}
		if (this.stunEffect == null) {
			this.stunEffect = new Sprite(stunSprite);
		}
		if (imgDu == null) {
			imgDu = ImageLoader.createImage("/npc/du.png");
		}
		if (duSprite == null) {
			duSprite = new Sprite("/npc/du.sprite", imgDu);
		}
		if (this.duEffect == null) {
			this.duEffect = new Sprite(duSprite);
		}
		if (imgJingzhi == null) {
			imgJingzhi = ImageLoader.createImage("/npc/jingzhi.png");
		}
		if (jingzhiSprite == null) {
			jingzhiSprite = new Sprite("/npc/jingzhi.sprite", imgJingzhi);
		}
		if (this.jingzhiEffect == null) {
			this.jingzhiEffect = new Sprite(jingzhiSprite);
		}
		if (imgZhanli == null) {
			imgZhanli = ImageLoader.createImage("/npc/zhanli.png");
		}
		if (zhanliSprite == null) {
			zhanliSprite = new Sprite("/npc/zhanli.sprite", imgZhanli);
		}
		if (this.zhanliEffect == null) {
			this.zhanliEffect = new Sprite(zhanliSprite);
		}
		if (imgMissFanji == null) {
			imgMissFanji = ImageLoader.createImage("/npc/miss_fanji.png");
		}
		if (missSprite == null) {
			missSprite = new Sprite("/npc/miss.sprite", imgMissFanji);
		}
		if (this.missEffect == null) {
			this.missEffect = new Sprite(missSprite);
		}
		if (fanjiSprite == null) {
			fanjiSprite = new Sprite("/npc/fanji.sprite", imgMissFanji);
		}
		if (this.fanjiEffect == null) {
			this.fanjiEffect = new Sprite(fanjiSprite);
		}
		if (imgBufan == null) {
			imgBufan = ImageLoader.createImage("/npc/bufan.png");
		}
		if (bufanSprite == null) {
			bufanSprite = new Sprite("/npc/bufan.sprite", imgBufan);
		}
		if (this.bufanEffect == null) {
			this.bufanEffect = new Sprite(bufanSprite);
		}
		if (imgJiangdi == null) {
			imgJiangdi = ImageLoader.createImage("/npc/jiangdi.png");
		}
		if (jiangdiSprite == null) {
			jiangdiSprite = new Sprite("/npc/jiangdi.sprite", imgJiangdi);
		}
		if (this.jiangdiEffect == null) {
			this.jiangdiEffect = new Sprite(jiangdiSprite);
		}
		if (imgBaoqi == null) {
			imgBaoqi = ImageLoader.createImage("/npc/baoqi.png");
		}
		if (baoqiSprite == null) {
			baoqiSprite = new Sprite("/npc/baoqi.sprite", imgBaoqi);
		}
		if (this.baoqiEffect == null) {
			this.baoqiEffect = new Sprite(baoqiSprite);
		}
		if (imgSpxSk6 == null) {
			imgSpxSk6 = ImageLoader.createImage("/sk/spx_sk_6.png");
		}
		if (spxSk6Sprite == null) {
			spxSk6Sprite = new Sprite("/sk/spx_sk_6.sprite", imgSpxSk6);
		}
		if (this.spxSk6Effect == null) {
			this.spxSk6Effect = new Sprite(spxSk6Sprite);
		}
		// 6 pixels per update, so one 30-pixel cell takes 5 updates, which lets positions land
		// exactly on cell edges.
		this.moveSpeed = 6;
		// The skill list and stat row both come from RoleData by npc id; getSkillStates later
		// reads skillIds.
		this.stats.skillIds = RoleData.getSkillData(this.roleId);
		this.stats.load(RoleData.getStats(this.roleId));
		// -1 in both slots means no direction key is held.
		this.heldKeys[0] = -1;
		this.heldKeys[1] = -1;
		// Only the turn counters are cleared; ailmentType, the percent values and extraAction keep
		// what they held.
		this.stats.hitUpTurns = 0;
		this.stats.evadeUpTurns = 0;
		this.stats.counterUpTurns = 0;
		this.stats.ailmentTurns = 0;
		this.stats.counterDownTurns = 0;
		this.stats.hitDownTurns = 0;
		// Directions 0 to 3 choose the matching idle animation. Any other value is played as an
		// animation code and the unit then faces down, so direction 5 plays code 5 and sets
		// direction 1.
		switch (this.direction) {
		case 0: 
			onEvent((byte) 0);
			break;
		case 1: 
			onEvent((byte) 1);
			break;
		case 2: 
			onEvent((byte) 2);
			break;
		case 3: 
			onEvent((byte) 3);
			break;
		default: 
			onEvent((byte) this.direction);
			this.direction = 1;
		}
		// Of all these cases only npc 29 on map 4 changes anything: it gets fullEvade.
		switch (this.roleId) {
		case 0: 
			break;
		case 1:
			break;
		case 2: 
			break;
		case 3: 
			break;
		case 4: 
			break;
		case 5: 
			break;
		case 6: 
			break;
		case 7: 
			break;
		case 8: 
			break;
		case 9: 
			break;
		case 10: 
			break;
		case 11: 
			break;
		case 12:
			break;
		case 13:
			break;
		case 14: 
			break;
		case 15: 
			break;
		case 16:
			break;
		case 17: 
			break;
		case 18: 
			break;
		case 19: 
			break;
		case 20: 
			break;
		case 21: 
			break;
		case 22: 
			break;
		case 23: 
			break;
		case 24: 
			break;
		case 25: 
			break;
		case 26: 
			break;
		case 27: 
			break;
		case 28: 
			break;
		case 29: 
			if (RoleData.mapId == 4) {
				this.stats.fullEvade = true;
			}
			break;
		default: 
			break;
		}
	}

    public final void setTarget(NpcActor target) {
        this.target = target;
    }

    /**
     * Called at the start of a turn. It clears every action flag, restores all five permissions in
     * stats, runs updateWait and counts each active status timer down by one. A hit bonus set for
     * 3 turns reaches 0 after three calls.
     */
    public final void tickTimers() {
        this.attacking = false;
		this.takingHit = false;
		this.casting = false;
		this.waiting = false;
		this.hitting = false;
		this.useEffectPlaying = false;
		this.itemUsing = false;
		this.hasEffect = false;
		this.ready = false;
		this.stats.canMove = true;
		this.stats.canAttack = true;
		this.stats.canUseSkill = true;
		this.stats.canUseItem = true;
		this.stats.canWait = true;
		this.idle = false;
		this.returnPending = false;
		this.effectApplied = false;
		this.extraTurnUsed = false;
        this.stats.updateWait();
        if (this.stats.hitUpTurns > 0) {
            this.stats.hitUpTurns--;
        }
        if (this.stats.evadeUpTurns > 0) {
            this.stats.evadeUpTurns--;
        }
        if (this.stats.counterUpTurns > 0) {
            this.stats.counterUpTurns--;
        }
        if (this.stats.ailmentTurns > 0) {
            this.stats.ailmentTurns--;
            // When an ailment of type 1 runs out, the buff glow from buff ends too, since buff
            // stores its effect in that slot.
            if (this.stats.ailmentTurns == 0) {
                switch (this.stats.ailmentType) {
                case 1: 
                    if (this.buffing) {
                        this.buffing = false;
                    }
                    break;
                }
            }
        }
        if (this.stats.counterDownTurns > 0) {
            this.stats.counterDownTurns--;
        }
        if (this.stats.hitDownTurns > 0) {
            this.stats.hitDownTurns--;
        }
        if (this.stats.extraAction > 0) {
            this.stats.extraAction--;
        }
    }

    /**
     * Clears the same action flags and permissions as tickTimers but marks the unit idle and
     * leaves status timers, returnPending, effectApplied and extraTurnUsed unchanged.
     */
    public final void resetMoveFlags() {
        this.attacking = false;
		this.takingHit = false;
		this.casting = false;
		this.waiting = false;
		this.hitting = false;
		this.useEffectPlaying = false;
		this.itemUsing = false;
		this.hasEffect = false;
		this.ready = false;
		this.stats.canMove = true;
		this.stats.canAttack = true;
		this.stats.canUseSkill = true;
		this.stats.canUseItem = true;
		this.stats.canWait = true;
		this.idle = true;
    }

    public final int getSide() {
        return this.side;
    }

    public final void setSide(int side) {
        this.side = side;
    }

    /**
     * Faces the target and starts the attack animation. Rows are compared before columns, so a
     * target one row below and three columns left gives direction 1 and code 9. If both are on the
     * same cell, direction and animation stay as they were but bodySprite still restarts. canWait
     * is left true, so isStationary holds afterwards.
     */
    public final void chooseAttackAnim() {
        this.attacking = true;
        if (this.target.positionY / 30 > this.positionY / 30) {
            this.direction = 1;
            onEvent((byte) 9);
        } else if (this.target.positionY / 30 < this.positionY / 30) {
            this.direction = 0;
            onEvent((byte) 8);
        } else if (this.target.positionX / 30 > this.positionX / 30) {
            this.direction = 3;
            onEvent((byte) 11);
        } else if (this.target.positionX / 30 < this.positionX / 30) {
            this.direction = 2;
            onEvent((byte) 10);
        }
        this.bodySprite.setFrame(this.direction);
        this.bodySprite.setState(0);
        this.stats.canMove = false;
        this.stats.canAttack = false;
        this.stats.canUseSkill = false;
        this.stats.canUseItem = false;
    }

    /**
     * Same facing choice as chooseAttackAnim but with the counter codes 51 to 54; the permission
     * flags are left alone.
     */
    private void chooseCounterAnim() {
        this.attacking = true;
        if (this.target.positionY / 30 > this.positionY / 30) {
            this.direction = 1;
            onEvent((byte) 52);
        } else if (this.target.positionY / 30 < this.positionY / 30) {
            this.direction = 0;
            onEvent((byte) 51);
        } else if (this.target.positionX / 30 > this.positionX / 30) {
            this.direction = 3;
            onEvent((byte) 54);
        } else if (this.target.positionX / 30 < this.positionX / 30) {
            this.direction = 2;
            onEvent((byte) 53);
        }
        this.bodySprite.setFrame(this.direction);
        this.bodySprite.setState(0);
    }

    /**
     * Locks all five permissions, which makes isAllIdle true; changeHp and the end of the death
     * blink use it.
     */
    public final void startWait() {
        this.waiting = true;
        this.stats.canMove = false;
        this.stats.canAttack = false;
        this.stats.canUseSkill = false;
        this.stats.canUseItem = false;
        this.stats.canWait = false;
    }

    /**
     * Only skill 26 arms skillPending; other ids are just stored.
     */
    public final void setSkillId(int skillId) {
        this.skillId = skillId;
        switch (skillId) {
        case 26: 
            this.skillPending = true;
            break;
        }
    }

    /**
     * Self-applied skill effects. turns comes from column 9 of the skill's row in NpcTable and is
     * used as the turn count for status effects.
     */
    public final void applySkill(int skillId) {
        int turns = NpcTable.skillStats[skillId][9];
        switch (skillId) {
        case 9: {
            // Integer percentage: max hp 1234 gives 1234 * 20 / 100 = 246.
            int heal = this.stats.getHpMax() * 20 / 100;
            DialogUi.addFloatEffect(0, heal, this.positionX + 15, this.positionY + 15);
            this.stats.addHp(heal);
            break;
        }
        case 10: {
            int heal = this.stats.getHpMax() * 20 / 100;
            DialogUi.addFloatEffect(0, heal, this.positionX + 15, this.positionY + 15);
            this.stats.addHp(heal);
            break;
        }
        case 11: {
            int heal = this.stats.getHpMax() * 70 / 100;
            DialogUi.addFloatEffect(0, heal, this.positionX + 15, this.positionY + 15);
            this.stats.addHp(heal);
            break;
        }
        case 17: 
            setStatus(0, turns, 50);
            break;
        // Skills 12 and 13 clear the single ailment slot. Each setStatus call sets ailmentTurns to
        // 0, and the last one leaves ailmentType at 2.
        case 12: 
            setStatus(3, 0, 0);
            setStatus(4, 0, 0);
            setStatus(5, 0, 0);
            break;
        case 13: 
            setStatus(3, 0, 0);
            setStatus(4, 0, 0);
            setStatus(5, 0, 0);
            break;
        case 8: 
            // Trades 30% of max hp for 60% of max mp: with 1000 hp and 200 mp it takes 300 hp and
            // gives 120 mp. The floating number shows only the mp gain.
            this.stats.addHp(-this.stats.getHpMax() * 30 / 100);
            DialogUi.addFloatEffect(0, this.stats.getMpMax() * 60 / 100, this.positionX + 15, this.positionY + 15);
            this.stats.addMp(this.stats.getMpMax() * 60 / 100);
            break;
        case 14: 
            setStatus(3, turns, 0);
            break;
        case 30: 
            setStatus(0, turns, 50);
            break;
        case 15: 
            setStatus(4, turns, 0);
            break;
        case 25: {
            int heal = this.stats.getHpMax() * 20 / 100;
            DialogUi.addFloatEffect(0, heal, this.positionX + 15, this.positionY + 15);
            this.stats.addHp(heal);
            break;
        }
        case 27: 
            setStatus(3, turns, 0);
            break;
        case 31: {
            int heal = this.stats.getHpMax() * 70 / 100;
            DialogUi.addFloatEffect(0, heal, this.positionX + 15, this.positionY + 15);
            this.stats.addHp(heal);
            break;
        }
        case 32: 
            setStatus(0, turns, 40);
            break;
        case 28: 
            setStatus(6, turns, 0);
            break;
        case 18: 
            setStatus(1, turns, 80);
            break;
        case 20: 
            setStatus(1, turns, 40);
            break;
        case 19: 
            setStatus(2, turns, 80);
            break;
        case 21: 
            setStatus(7, turns, 70);
            break;
        case 23: 
            setStatus(7, turns, 40);
            break;
        case 22: 
            setStatus(5, turns, 0);
            break;
        case 24: 
            setStatus(5, turns, 0);
            break;
        case 34: 
            setStatus(5, turns, 0);
            break;
        case 16: 
            setStatus(5, turns, 0);
            break;
        case 35: 
            // Skill 35 always grants 3 extra actions, whatever its table column holds.
            setStatus(8, 3, 0);
            break;
        // Skills 33 and 29, and any id not listed, have no self effect here.
        case 33: 
        case 29: 
            break;
        }
    }

    public final boolean isAttacking() {
        return this.attacking;
    }

    public final boolean isTakingHit() {
        return this.takingHit;
    }

    public final boolean isItemUsing() {
        return this.itemUsing;
    }

    public final boolean isCasting() {
        return this.casting;
    }

    /**
     * True only during the level-up pose, while actionTimer counts down from 30.
     */
    public final boolean isTimed() {
        return this.actionTimer > 0;
    }

    public final boolean isWaiting() {
        return this.waiting;
    }

    public final int getHpMax() {
        return this.stats.getHpMax();
    }

    public final int getMpMax() {
        return this.stats.getMpMax();
    }

    /**
     * True only when all five permissions are off, which is the state startWait leaves.
     */
    public final boolean isAllIdle() {
        return !(this.stats.canMove || this.stats.canAttack || this.stats.canUseSkill || this.stats.canUseItem || this.stats.canWait);
    }

    /**
     * True when move, attack, skill and item are off but waiting is still allowed, the state after
     * an attack, item use or cast starts.
     */
    public final boolean isStationary() {
        return !(this.stats.canMove || this.stats.canAttack || this.stats.canUseSkill || this.stats.canUseItem) && this.stats.canWait;
    }

    /**
     * Faces up or left play code 12; down or right play 13. The hit effect restarts, and on maps 0
     * and 5 the first hit on the named npc starts a script once.
     */
    public final void takeHit() {
        takingHit = true;
        if (direction == 0 || direction == 2) {
            onEvent((byte) 12);
        } else {
            onEvent((byte) 13);
        }
        hitting = true;
        aidaEffect.setState(0);
        switch (RoleData.mapId) {
        case 0:
            if (roleId == 43 && triggerDone == 0) {
                triggerDone = 1;
                StageScene.instance.mapScene.scriptRunner.start(1);
            }
            break;
        case 5:
            if (roleId == 48 && triggerDone == 0) {
                triggerDone = 1;
                StageScene.instance.mapScene.scriptRunner.start(3);
            }
            break;
        default:
            break;
        }
        ScreenFx.shakeX(5);
        ScreenFx.shakeY(5);
    }

    /**
     * Sidestep at a right angle to the facing: up steps left, down steps right, left steps down,
     * right steps up. render then animates the offset.
     */
    public final void dodge() {
        stepping = true;
        offsetX = 0;
        offsetY = 0;
        if (direction == 0) {
            moveDir = 2;
        } else if (direction == 1) {
            moveDir = 3;
        } else if (direction == 2) {
            moveDir = 1;
        } else {
            moveDir = 0;
        }
    }

    /**
     * Shows the floating number, then applies amount as an hp delta, negative for damage.
     */
    public final void changeHp(int amount) {
        DialogUi.addFloatEffect(0, amount, this.positionX + 15, this.positionY - 10);
        switch (RoleData.mapId) {
        case 9:
            // On maps 9 and 10 a blow that would bring the scripted npc to 0 or below leaves it at
            // 1 hp and starts its script once. With 50 hp and amount -80, hp becomes 1, though the
            // float still shows -80.
            if (roleId == 18 && triggerDone == 0 && stats.hp + amount <= 0) {
                triggerDone = 1;
                stats.hp = 1;
                StageScene.instance.mapScene.scriptRunner.start(3);
                return;
            }
            break;
        case 10:
            if (roleId == 58 && triggerDone == 0 && stats.hp + amount <= 0) {
                triggerDone = 1;
                stats.hp = 1;
                StageScene.instance.mapScene.scriptRunner.start(1);
                return;
            }
            break;
        default:
            break;
        }
        // At exactly zero hp the actor is locked; for side -1 battleScene closes its current action
        // and the battle state switches to 2.
        this.stats.addHp(amount);
        if (this.stats.hp == 0) {
            startWait();
            if (this.side == -1) {
                NpcManager.battleScene.cancelAction();
                NpcManager.battleScene.attackRange.visible = true;
                BattleScene.turnStep = 2;
            }
        }
    }

    /**
     * Starts the death animation, 14 for up or left and 16 otherwise; render switches to the lying
     * pose and then blinks the unit out.
     */
    public final void die() {
        this.blinkCount = 50;
        this.dead = true;
        if (this.direction != 0 && this.direction != 2) {
            onEvent((byte) 16);
            return;
        }
        onEvent((byte) 14);
    }

    /**
     * Hold pose 61: render counts waitTimer down from 20 and then releases every action flag.
     */
    public final void holdPose() {
        onEvent((byte) 61);
        this.waitTimer = 20;
    }

    /**
     * Level-up pose 62: starts the burst effect and a 30-tick timer, and darkens the screen
     * through ScreenFx.fading until the pose ends.
     */
    public final void showLevelUp() {
        this.actionTimer = 30;
        onEvent((byte) 62);
        this.hasEffect = true;
        ScreenFx.fading = true;
    }

    /**
     * Applies item effects to the target, not to this actor; fixed amounts, for example
     * item 1 heals 2400 hp.
     */
    public final void useItemOnTarget(int itemId) {
        itemUsing = true;
        // Code 18 keeps this actor posed until the target's use effect, started on the next line,
        // has played out.
        onEvent((byte) 18);
        this.target.showUseEffect();
        switch (itemId) {
        case 0:
            DialogUi.addFloatEffect(0, 900, this.target.positionX + 15, this.target.positionY + 15);
            this.target.stats.addHp(900);
            break;
        case 1:
            DialogUi.addFloatEffect(0, 2400, this.target.positionX + 15, this.target.positionY + 15);
            this.target.stats.addHp(2400);
            break;
        case 2:
            DialogUi.addFloatEffect(0, 80, this.target.positionX + 15, this.target.positionY + 15);
            this.target.stats.addMp(80);
            break;
        case 3:
            DialogUi.addFloatEffect(0, 200, this.target.positionX + 15, this.target.positionY + 15);
            this.target.stats.addMp(200);
            break;
        case 4:
            // Items 4, 5 and 6 each cure one ailment type, 0, 1 and 2 in that order, only while it
            // is active; otherwise a type 0 hit effect shows. Curing works by setting the turns to
            // 0.
            if (this.target.stats.ailmentType == 0 && this.target.stats.ailmentTurns > 0) {
                this.target.setStatus(3, 0, 0);
            } else {
                DialogUi.addHitEffect(0, this.target.positionX + 15, this.target.positionY + 15);
            }
            break;
        case 5:
            if (this.target.stats.ailmentType == 1 && this.target.stats.ailmentTurns > 0) {
                this.target.setStatus(5, 0, 0);
            } else {
                DialogUi.addHitEffect(0, this.target.positionX + 15, this.target.positionY + 15);
            }
            break;
        case 6:
            if (this.target.stats.ailmentType == 2 && this.target.stats.ailmentTurns > 0) {
                this.target.setStatus(5, 0, 0);
            } else {
                DialogUi.addHitEffect(0, this.target.positionX + 15, this.target.positionY + 15);
            }
            break;
        case 7: {
            int prevLevel = this.target.stats.level;
            // Exp gain is 300 plus or minus up to 100.
            this.target.stats.addExp(300 + GameUtil.randomRange(-100, 100));
            if (this.target.stats.level > prevLevel) {
                DialogUi.addHitEffect(3, this.target.positionX + 15, this.target.positionY - 20);
                this.target.showLevelUp();
            }
            break;
        }
        }
        // canWait stays true, so the unit can still end its turn by waiting.
        this.stats.canMove = false;
        this.stats.canAttack = false;
        this.stats.canUseSkill = false;
        this.stats.canUseItem = false;
    }

    public final void showUseEffect() {
        useEffectPlaying = true;
        useEffect.setState(0);
    }

    /**
     * Shows frame 1 of spxSk6Effect through render and stores a 3-turn status of type 4, which
     * becomes ailment type 1; tickTimers ends the glow when those turns run out.
     */
    public final void buff(int i) {
        buffing = true;
        spxSk6Effect.setFrame(1);
        setStatus(4, 3, 0);
    }

    /**
     * Starts the charge pose 23 with the burst effect. Once the burst has finished, render plays
     * the cast animation 19 plus direction and calls castSkillOnArea.
     */
    public final void startCast(int dir) {
        casting = true;
        hasEffect = true;
        ScreenFx.fading = true;
        onEvent((byte) 23);
        stats.canMove = false;
        stats.canAttack = false;
        stats.canUseSkill = false;
        stats.canUseItem = false;
        this.direction = dir;
    }

    /**
     * Maps a status type to its fields: 0 hit up, 1 evade up, 2 counter up, 3 to 5 the ailment
     * slot, 6 counter down, 7 hit down, 8 extra actions. Type 4, for example, stores ailmentType
     * 1.
     */
    private void setStatus(int type, int value, int extra) {
        switch (type) {
        case 0: 
            this.stats.hitUpTurns = value;
            this.stats.hitUpPercent = extra;
            break;
        case 1: 
            this.stats.evadeUpTurns = value;
            this.stats.evadeUpValue = extra;
            break;
        case 2: 
            this.stats.counterUpTurns = value;
            this.stats.counterUpPercent = extra;
            break;
        case 7: 
            this.stats.hitDownTurns = value;
            this.stats.hitDownPercent = extra;
            break;
        case 6: 
            this.stats.counterDownTurns = value;
            this.stats.counterDownPercent = extra;
            break;
        case 8: 
            this.stats.extraAction = value;
            break;
        default: 
            // types 3..5 share the ailment slot
            this.stats.ailmentType = type - 3;
            this.stats.ailmentTurns = value;
            break;
        }
    }

    /**
     * Counts active status timers; extraAction is not counted, so it never shows an icon.
     */
    private int countStatus() {
        int count = 0;
        if (this.stats.hitUpTurns > 0) {
            count++;
        }
        if (this.stats.evadeUpTurns > 0) {
            count++;
        }
        if (this.stats.counterUpTurns > 0) {
            count++;
        }
        if (this.stats.ailmentTurns > 0) {
            count++;
        }
        if (this.stats.counterDownTurns > 0) {
            count++;
        }
        if (this.stats.hitDownTurns > 0) {
            count++;
		}
        return count;
    }

    /**
     * Records the animation code and picks the sprite animation. Codes 0 to 3 are idle per
     * direction, 4 to 7 walking, 8 to 11 attack, 51 to 54 counter, 12 and 13 hit, 14 to 17 death,
     * 18 item, 19 to 22 cast, 23 charge, 61 hold, 62 level-up, and 100 to 103 scripted walks.
     */
    public final void onEvent(byte anim) {
        this.animState = anim;
        switch (anim) {
		case 0: 
			this.mainSprite.setFrame(0);
			break;
		case 1: 
			this.mainSprite.setFrame(1);
			break;
		case 2: 
			this.mainSprite.setFrame(2);
			break;
		case 3: 
			this.mainSprite.setFrame(3);
			break;
		case 4: 
			this.mainSprite.setFrame(4);
			break;
		case 5: 
			this.mainSprite.setFrame(5);
			break;
		case 6: 
			this.mainSprite.setFrame(6);
			break;
		case 7: 
			this.mainSprite.setFrame(7);
			break;
		case 8: 
		// Attack and counter codes also restart the attack effect bodySprite for the matching
		// facing.
		case 51: 
			this.mainSprite.setFrame(8);
			this.bodySprite.setFrame(0);
			this.bodySprite.setState(0);
			// The direction effect shows only for npc ids not listed in hasDirectionEffect.
			this.directionEffectActive = hasDirectionEffect();
			break;
		case 9: 
		case 52: 
			this.mainSprite.setFrame(9);
			this.bodySprite.setFrame(1);
			this.bodySprite.setState(0);
			this.directionEffectActive = hasDirectionEffect();
			break;
		case 10: 
		case 53: 
			this.mainSprite.setFrame(10);
			this.bodySprite.setFrame(2);
			this.bodySprite.setState(0);
			this.directionEffectActive = hasDirectionEffect();
			break;
		case 11: 
		case 54: 
			this.mainSprite.setFrame(11);
			this.bodySprite.setFrame(3);
			this.bodySprite.setState(0);
			this.directionEffectActive = hasDirectionEffect();
			break;
		// Codes 23, 61 and 62 share sprite animation 18, and 100 to 103 reuse the walking
		// animations 4 to 7.
		case 23: 
			this.mainSprite.setFrame(18);
			break;
		case 61: 
			this.mainSprite.setFrame(18);
			break;
		case 62: 
			this.mainSprite.setFrame(18);
			break;
		case 100: 
			this.mainSprite.setFrame(4);
			break;
		case 101: 
			this.mainSprite.setFrame(5);
			break;
		case 102: 
			this.mainSprite.setFrame(6);
			break;
		case 103: 
			this.mainSprite.setFrame(7);
			break;
		default: 
			// Any other code is used as the animation index if the sprite has that many; otherwise
			// it falls back to code 0, which also overwrites animState.
			if ((this.animState >= 0) && (this.animState < this.mainSprite.getActionCount())) {
				this.mainSprite.setFrame(this.animState);
			} else {
				onEvent((byte) 0);
			}
			break;
		}
    }

    /**
     * Returns false for 17 npc ids, so their attacks show no bodySprite effect.
     */
    private boolean hasDirectionEffect() {
		switch (this.roleId) {
		case 6: 
		case 7: 
		case 8: 
		case 9: 
		case 10: 
		case 11: 
		case 27: 
		case 28: 
		case 35: 
		case 37: 
		case 38: 
		case 47: 
		case 49: 
		case 50: 
		case 51: 
		case 52: 
		case 57: 
			return false;
		}
		return true;
    }

    // key codes: arrow keys (-1..-4) and the letters t, b, f, h
    public final void keyPressed(int keyCode) {
        // heldKeys works as a two-slot stack with the newest direction in slot 0. Holding right
        // and then down gives [1, 3].
        switch (keyCode) {
        case -4:
		case 104: 
            this.heldKeys[1] = this.heldKeys[0];
            this.heldKeys[0] = 3;
            break;
        case -3:
		case 102: 
            this.heldKeys[1] = this.heldKeys[0];
            this.heldKeys[0] = 2;
            break;
        case -2:
		case 98: 
            this.heldKeys[1] = this.heldKeys[0];
            this.heldKeys[0] = 1;
            break;
        case -1:
		case 116: 
            this.heldKeys[1] = this.heldKeys[0];
            this.heldKeys[0] = 0;
            break;
        }
        updateDirAnim();
    }

    public final void keyReleased(int keyCode) {
        // Releasing the newest key promotes the older one: releasing down from [1, 3] gives [3,
        // -1]. Releasing the older key only clears slot 1.
        switch (keyCode) {
        case -4:
		case 104: 
            if (this.heldKeys[0] == 3) {
                this.heldKeys[0] = -1;
                if (this.heldKeys[1] != -1) {
                    this.heldKeys[0] = this.heldKeys[1];
                    this.heldKeys[1] = -1;
                }
            } else if (this.heldKeys[1] == 3) {
                this.heldKeys[1] = -1;
            }
            break;
        case -3:
		case 102: 
            if (this.heldKeys[0] == 2) {
                this.heldKeys[0] = -1;
                if (this.heldKeys[1] != -1) {
                    this.heldKeys[0] = this.heldKeys[1];
                    this.heldKeys[1] = -1;
                }
            } else if (this.heldKeys[1] == 2) {
                this.heldKeys[1] = -1;
            }
            break;
        case -2:
		case 98: 
            if (this.heldKeys[0] == 1) {
                this.heldKeys[0] = -1;
                if (this.heldKeys[1] != -1) {
                    this.heldKeys[0] = this.heldKeys[1];
                    this.heldKeys[1] = -1;
                }
            } else if (this.heldKeys[1] == 1) {
                this.heldKeys[1] = -1;
            }
            break;
        case -1:
		case 116: 
            if (this.heldKeys[0] == 0) {
                this.heldKeys[0] = -1;
                if (this.heldKeys[1] != -1) {
                    this.heldKeys[0] = this.heldKeys[1];
                    this.heldKeys[1] = -1;
                }
            } else if (this.heldKeys[1] == 0) {
                this.heldKeys[1] = -1;
            }
            break;
        }
        updateDirAnim();
    }

    private void updateDirAnim() {
		// Key changes only affect idle and walking codes 0 to 7, so attacks, casts and scripted
		// walks 100 to 103 are not interrupted.
		if (this.animState > 7) {
			return;
		}
        switch (this.heldKeys[0]) {
        case -1: 
            switch (this.direction) {
            case 0: 
                onEvent((byte) 0);
                break;
            case 1: 
                onEvent((byte) 1);
                break;
            case 2: 
                onEvent((byte) 2);
                break;
            case 3: 
                onEvent((byte) 3);
                break;
            }
            return;
        case 0: 
            onEvent((byte) 4);
            return;
        case 1: 
            onEvent((byte) 5);
            return;
        case 2: 
            onEvent((byte) 6);
            return;
        case 3: 
            onEvent((byte) 7);
            break;
        }
    }

    /**
     * A one-entry path means the unit is already there, so movement stays allowed and the stored
     * path is left untouched. Otherwise walking starts toward entry 1, entry 0 being skipped, and
     * canMove stays off until the walk ends.
     */
    public final void setPath(byte[][] transit) {
        if (transit.length == 1) {
            this.pathMode = false;
            this.stats.canMove = true;
        } else {
            this.path = transit;
            this.pathMode = true;
            this.pathIndex = 1;
            this.pathLength = this.path.length;
            this.stats.canMove = false;
        }
    }

    /**
     * The parameters offsetX and offsetY are the camera offset; this.offsetX and this.offsetY are
     * the step offset. Drawing comes first, then step movement, then the animation state machine,
     * then the frame advance, so every effect moves on one frame per call.
     */
    public final void render(Graphics g, int offsetX, int offsetY) {
		if (!this.visible) {
			return;
		}
		if (this.blinkVisible) {
			// The anchor is horizontally centred in the 30-pixel cell, and the body is drawn 8
			// pixels above the cell bottom.
			this.mainSprite.paint(g, this.positionX + 15 + offsetX + this.offsetX, this.positionY + 30 - 8 + offsetY + this.offsetY);
		}
		// The burst effect plays once and clears its own flag on its last frame, which the cast
		// and level-up poses wait on.
		if (this.hasEffect) {
			this.baoqiEffect.paint(g, this.positionX + 15 + offsetX, this.positionY + 30 + offsetY);
			if (this.baoqiEffect.getFrameIndex() == this.baoqiEffect.getFrameCount() - 1) {
				this.hasEffect = false;
			}
			this.baoqiEffect.nextFrame();
		}
		if (this.stepping) {
			// Each frame moves the offset by 2 until it passes 6: 0, -2, -4, -6, -8, then the step
			// stops at -8.
			switch (this.moveDir) {
			case 0: 
				this.offsetY -= 2;
				if (this.offsetY < -6) {
					this.stepping = false;
				}
				break;
			case 1: 
				this.offsetY += 2;
				if (this.offsetY > 6) {
					this.stepping = false;
				}
				break;
			case 2: 
				this.offsetX -= 2;
				if (this.offsetX < -6) {
					this.stepping = false;
				}
				break;
			case 3: 
				this.offsetX += 2;
				if (this.offsetX > 6) {
					this.stepping = false;
				}
				break;
			}
			// A counter queued after a dodge starts only after the sidestep has finished.
			if ((!this.stepping) && (this.returnPending)) {
				chooseCounterAnim();
				this.returnPending = false;
			}
		} else {
			// After the step the offset returns by 1 per frame, so -8 takes 8 frames to reach 0.
			switch (this.moveDir) {
			case 0: 
				if (this.offsetY < 0) {
					this.offsetY += 1;
				}
				break;
			case 1: 
				if (this.offsetY > 0) {
					this.offsetY -= 1;
				}
				break;
			case 2: 
				if (this.offsetX < 0) {
					this.offsetX += 1;
				}
				break;
			case 3: 
				if (this.offsetX > 0) {
					this.offsetX -= 1;
				}
				break;
			}
		}
		if (this.buffing) {
			this.spxSk6Effect.paint(g, this.positionX + 15 + offsetX, this.positionY + 30 - 8 + offsetY);
		}
		if (this.directionEffectActive) {
			this.bodySprite.paint(g, this.positionX + 15 + offsetX, this.positionY + 30 + offsetY);
			// The direction effect plays once and stops after its last frame; onEvent rearms it
			// only for npc ids that hasDirectionEffect accepts.
			if (this.bodySprite.getFrameIndex() >= this.bodySprite.getFrameCount() - 1) {
				this.directionEffectActive = false;
			}
			this.bodySprite.nextFrame();
		}
		// The hit effect is drawn 20 pixels higher. On its last frame a queued counter takes
		// priority; without one, an auto-heal item restores 30% of max hp.
		if (this.hitting) {
			this.aidaEffect.paint(g, this.positionX + 15 + offsetX, this.positionY + 30 + offsetY - 20);
			if (this.aidaEffect.getFrameIndex() == this.aidaEffect.getFrameCount() - 1) {
				this.hitting = false;
				if (this.returnPending) {
					chooseCounterAnim();
					this.returnPending = false;
				} else if (this.stats.hasAutoHeal() && MyMid.instance.canvas.inventory.hasFirstQuickItem()) {
					int heal = this.stats.getHpMax() * 30 / 100;
					this.stats.addHp(heal);
					DialogUi.addFloatEffect(1, heal, this.positionX + 15, this.positionY);
					MyMid.instance.canvas.inventory.consumeFirstQuickItem(0, 1);
				}
			}
			this.aidaEffect.nextFrame();
		}
		if (this.useEffectPlaying) {
			this.useEffect.paint(g, this.positionX + 15 + offsetX, this.positionY + 30 + offsetY);
			if (this.useEffect.getFrameIndex() == this.useEffect.getFrameCount() - 1) {
				this.useEffectPlaying = false;
			}
			this.useEffect.nextFrame();
		}
		// The wait marker is hidden for dead units, and the side markers are hidden while a script
		// plays.
		if (this.waiting) {
			if (!this.dead) {
				g.drawImage(imgWait, this.positionX + 30 + offsetX, this.positionY + 30 + offsetY, 40);
			}
		} else if (!ScriptPlayer.isStarted()) {
			if (this.side == -1) {
				g.drawImage(imgWo, this.positionX + 30 + offsetX, this.positionY + 30 + offsetY, 40);
			} else if (this.side == 1) {
				g.drawImage(imgDi, this.positionX + 30 + offsetX, this.positionY + 30 + offsetY, 40);
			}
		}
		// Status icons and numbers are only drawn while no script plays.
		if (!ScriptPlayer.isStarted()) {
			int ex = this.positionX + 15 + offsetX;
			int ey = this.positionY + 30 + offsetY - 40;
			if (countStatus() != 0) {
				// Shows the icon for effectIndex and moves on whenever GameHelp.frameCounter is a
				// multiple of 50; an expired status is skipped at once. With hit up and an ailment
				// active, index 0 shows until such a frame, then nextStatusIndex passes 1 and 2
				// and returns 3.
				switch (this.effectIndex) {
				case 0: 
					if (this.stats.hitUpTurns > 0) {
						this.zhanliEffect.paint(g, ex, ey);
						this.zhanliEffect.nextFrame();
						if (GameHelp.frameCounter % 50 == 0) {
							this.effectIndex = nextStatusIndex(this.effectIndex);
						}
					} else {
						this.effectIndex = nextStatusIndex(this.effectIndex);
					}
					break;
				case 1: 
					if (this.stats.evadeUpTurns > 0) {
						this.missEffect.paint(g, ex, ey);
						this.missEffect.nextFrame();
						if (GameHelp.frameCounter % 50 == 0) {
							this.effectIndex = nextStatusIndex(this.effectIndex);
						}
					} else {
						this.effectIndex = nextStatusIndex(this.effectIndex);
					}
					break;
				case 2: 
					if (this.stats.counterUpTurns > 0) {
						this.fanjiEffect.paint(g, ex, ey);
						this.fanjiEffect.nextFrame();
						if (GameHelp.frameCounter % 50 == 0) {
							this.effectIndex = nextStatusIndex(this.effectIndex);
						}
					} else {
						this.effectIndex = nextStatusIndex(this.effectIndex);
					}
					break;
				case 3: 
					if (this.stats.ailmentTurns > 0) {
						switch (this.stats.ailmentType) {
						case 0: 
							this.duEffect.paint(g, ex, ey);
							this.duEffect.nextFrame();
							break;
						case 1: 
							this.jingzhiEffect.paint(g, ex, ey);
							this.jingzhiEffect.nextFrame();
							break;
						case 2: 
							this.stunEffect.paint(g, ex, ey);
							this.stunEffect.nextFrame();
							break;
						}
						if (GameHelp.frameCounter % 50 == 0) {
							this.effectIndex = nextStatusIndex(this.effectIndex);
						}
					} else {
						this.effectIndex = nextStatusIndex(this.effectIndex);
					}
					break;
				case 4: 
					if (this.stats.counterDownTurns > 0) {
						this.bufanEffect.paint(g, ex, ey);
						this.bufanEffect.nextFrame();
						if (GameHelp.frameCounter % 50 == 0) {
							this.effectIndex = nextStatusIndex(this.effectIndex);
						}
					} else {
						this.effectIndex = nextStatusIndex(this.effectIndex);
					}
					break;
				case 5: 
					if (this.stats.hitDownTurns > 0) {
						this.jiangdiEffect.paint(g, ex, ey);
						this.jiangdiEffect.nextFrame();
						if (GameHelp.frameCounter % 50 == 0) {
							this.effectIndex = nextStatusIndex(this.effectIndex);
						}
					} else {
						this.effectIndex = nextStatusIndex(this.effectIndex);
					}
					break;
				}
			}
			ex = this.positionX + 15 + offsetX;
			int ey2 = this.positionY + offsetY - 20;
			// Hp is drawn for every unit, and mp 8 pixels below it only for side -1.
			if (GameHelp.statNumbersShown) {
				GameUtil.drawNumberWithIcon(g, DialogUi.goldDigits, null, this.stats.getHp(), ex, ey2);
				if (this.side == -1) {
					GameUtil.drawNumberWithIcon(g, DialogUi.goldDigits, null, this.stats.getMp(), ex, ey2 + 8);
				}
			}
		}
		switch (this.animState) {
		case 8: 
		case 9: 
		case 10: 
		case 11: 
			// Frame 4 of the attack animation is where the blow lands. Npc 11 calls castSkill from
			// its own cell instead of striking directly.
			if ((this.mainSprite.getFrameIndex() == 4) && (this.target != null)) {
				switch (this.roleId) {
				case 11: 
					StageScene.instance.mapScene.npcManager.skillManager.castSkill(this, this.target, this.positionY / 30, this.positionX / 30, 0, 0, 20, this.stats.getFinalHit(), 1, -1);
					break;
				default: 
					// the defender turns to face the attacker
					switch (this.direction) {
					case 0: 
						this.target.direction = 1;
						break;
					case 1: 
						this.target.direction = 0;
						break;
					case 2: 
						this.target.direction = 3;
						break;
					case 3: 
						this.target.direction = 2;
						break;
					}
					// Dodge roll: with a final dodge of 25, draws under 25 miss, which is 25
					// chances in 100 if randomBelow returns 0 to 99.
					if (GameUtil.randomBelow(100) < this.target.stats.getFinalDodge()) {
						DialogUi.addHitEffect(1, this.target.positionX + 15, this.target.positionY - 20);
						this.target.dodge();
						// A counter is only queued, not run: the defender retargets this attacker
						// and the counter animation starts once its dodge step or hit effect
						// finishes in render.
						if (GameUtil.randomBelow(100) < this.target.stats.getFinalCounter() && NpcManager.battleScene.isTargetInRange(this.target, this)) {
							this.target.returnPending = true;
							this.target.target = this;
						}
					} else {
						this.target.takeHit();
						// Damage is passed as a negative hp delta, so an attack of 120 calls
						// changeHp(-120) and addHp(-120).
						this.target.changeHp(-this.stats.getFinalHit());
						// A counter is only rolled if the defender survives the blow.
						if (this.target.stats.getHp() > 0) {
							if (GameUtil.randomBelow(100) < this.target.stats.getFinalCounter() && NpcManager.battleScene.isTargetInRange(this.target, this)) {
								this.target.returnPending = true;
								this.target.target = this;
							}
						} else if (this.side == -1) {
							int prevLevel = this.stats.level;
							// Exp gain for a kill scales with the victim's level, doubled when
							// hasDoubleExp is set; a level 7 victim counts as 14 with double exp.
							this.stats.addExp(this.stats.scaleByLevelGap(this.target.stats.level * (!this.stats.hasDoubleExp() ? 1 : 2), this.target.stats.level));
							// Enrage only triggers if the level actually rose, so a gain without a
							// level-up shows no burst effect.
							if (this.stats.level > prevLevel) {
								DialogUi.addHitEffect(3, this.positionX + 15, this.positionY - 20);
								showLevelUp();
							}
						}
					}
					break;
				}
			}
			// On the last attack frame the actor returns to its idle animation for the facing it
			// holds, which direction values 0..3 index directly.
			if (this.mainSprite.getFrameIndex() == this.mainSprite.getFrameCount() - 1) {
				onEvent((byte) (0 + this.direction));
				this.attacking = false;
			}
			break;
		case 12: 
		case 13: 
			// When the hit animation ends, a dead unit goes into the death animation; a living one
			// returns to idle for its facing.
			if (this.mainSprite.getFrameIndex() == this.mainSprite.getFrameCount() - 1) {
				if (this.stats.isDead()) {
					die();
					this.takingHit = false;
				} else {
					onEvent((byte) (0 + this.direction));
					this.takingHit = false;
				}
			}
			break;
		case 14: 
		case 16: 
			// When the death animation ends the unit lies in pose 15 or 17, and some maps start
			// scripts for particular npc deaths.
			if (this.mainSprite.getFrameIndex() == this.mainSprite.getFrameCount() - 1) {
				if ((this.direction == 0) || (this.direction == 2)) {
					onEvent((byte) 15);
				} else {
					onEvent((byte) 17);
				}
				switch (RoleData.mapId) {
				case 1: 
					if (this.roleId == 54) {
						StageScene.instance.mapScene.scriptRunner.start(2);
					}
					break;
				case 5: 
					if (this.roleId == 49) {
						StageScene.instance.mapScene.scriptRunner.start(1);
					}
					break;
				case 6: 
					if (!MapOverlay.deathsTriggered) {
						int count = 0;
						// Counts dead npcs whose id is 31 or 21; the event fires once both have
						// died, and setting MapOverlay.deathsTriggered keeps it from firing again.
						for (int i0 = 0; i0 < StageScene.instance.mapScene.npcManager.npcs.length; i0++) {
							if (StageScene.instance.mapScene.npcManager.npcs[i0].dead && (StageScene.instance.mapScene.npcManager.npcs[i0].roleId == 31 || StageScene.instance.mapScene.npcManager.npcs[i0].roleId == 21)) {
								count++;
							}
						}
						if (count == 2) {
							MapOverlay.deathsTriggered = true;
							StageScene.instance.mapScene.scriptRunner.start(3);
						}
					}
					break;
				case 9: 
					// Npc 18 on map 9 and npc 58 on map 10 share triggerDone with the zero-hp
					// guard in changeHp, so each script starts at most once per initState.
					if ((this.roleId == 50) && (this.triggerDone == 0)) {
						this.triggerDone = 1;
						StageScene.instance.mapScene.scriptRunner.start(2);
					} else if ((this.roleId == 18) && (this.triggerDone == 0)) {
						this.triggerDone = 1;
						StageScene.instance.mapScene.scriptRunner.start(3);
					}
					break;
				case 10: 
					if ((this.roleId == 58) && (this.triggerDone == 0)) {
						this.triggerDone = 1;
						StageScene.instance.mapScene.scriptRunner.start(1);
					}
					break;
				default: 
					break;
				}
			}
			break;
		case 15: 
		case 17: 
			// The counter is tested before it is decremented, so starting from 50 the unit hides
			// on the 52nd tick; once visible is false, render and update return at once.
			if (this.blinkCount % 3 == 0) {
				this.blinkVisible = (!this.blinkVisible);
			}
			if (this.blinkCount-- < 0) {
				this.visible = false;
				startWait();
			}
			break;
		case 18: 
			// The item-use pose holds until the target's use effect has finished playing, which
			// showUseEffect starts.
			if (!this.target.useEffectPlaying) {
				this.itemUsing = false;
				onEvent((byte) (0 + this.direction));
			}
			break;
		case 19: 
		case 20: 
		case 21: 
		case 22: 
			// When a cast animation ends, casting clears and the unit idles, unless skill 26 is
			// pending.
			if (this.mainSprite.getFrameIndex() == this.mainSprite.getFrameCount() - 1) {
				// Skill 26 chains a second phase: when its cast animation ends, startCast runs
				// instead of returning to idle.
				if (this.skillPending) {
					this.skillPending = false;
					if (this.skillId == 26) {
						startCast(this.direction);
						break;
					}
				}
				this.casting = false;
				onEvent((byte) (0 + this.direction));
			}
			break;
		case 51: 
		case 52: 
		case 53: 
		case 54: 
			// The counter strike resolves like a normal attack but never queues another
			// counter, which stops counters chaining back and forth.
			if ((this.mainSprite.getFrameIndex() == 4) && (this.target != null)) {
				switch (this.roleId) {
				case 11: 
					StageScene.instance.mapScene.npcManager.skillManager.castSkill(this, this.target, this.positionY / 30, this.positionX / 30, 0, 0, 20, this.stats.getFinalHit(), 1, -1);
					break;
				default: 
					if (GameUtil.randomBelow(100) < this.target.stats.getFinalDodge()) {
						DialogUi.addHitEffect(1, this.target.positionX + 15, this.target.positionY - 20);
						this.target.dodge();
					} else {
						this.target.takeHit();
						this.target.changeHp(-this.stats.getFinalHit());
						if (this.target.stats.getHp() <= 0) {
							if (this.side == -1) {
								int prevLevel = this.stats.level;
								this.stats.addExp(this.stats.scaleByLevelGap(this.target.stats.level * (!this.stats.hasDoubleExp() ? 1 : 2), this.target.stats.level));
								if (this.stats.level > prevLevel) {
									DialogUi.addHitEffect(3, this.positionX + 15, this.positionY - 20);
									showLevelUp();
								}
							}
						}
					}
					break;
				}
			}
			if (this.mainSprite.getFrameIndex() == this.mainSprite.getFrameCount() - 1) {
				onEvent((byte) (0 + this.direction));
				this.attacking = false;
				// After a counter finishes, an actor whose accessory allows it (hasAutoHeal) consumes
				// one auto-heal item and regains 30% of max hp, for example 300 of 1000.
				if (this.stats.hasAutoHeal() && MyMid.instance.canvas.inventory.hasFirstQuickItem()) {
					int heal = this.stats.getHpMax() * 30 / 100;
					this.stats.addHp(heal);
					DialogUi.addFloatEffect(1, heal, this.positionX + 15, this.positionY);
					MyMid.instance.canvas.inventory.consumeFirstQuickItem(0, 1);
				}
			}
			break;
		case 23: 
			// Waits until the burst effect has finished; the code then changes to the cast
			// animation, so castSkillOnArea runs once.
			if (!this.hasEffect) {
				onEvent((byte) (19 + this.direction));
				NpcManager.battleScene.castSkillOnArea();
				ScreenFx.fading = false;
			}
			break;
		case 61: 
			// Counting from 20, the release happens on the 21st tick, the one that finds 0.
			if (this.waitTimer > 0) {
				this.waitTimer -= 1;
			} else {
				this.attacking = false;
				this.casting = false;
				this.itemUsing = false;
				this.skillPending = false;
				ScreenFx.fading = false;
				onEvent((byte) (0 + this.direction));
			}
			break;
		case 62: 
			// The level-up pose holds for actionTimer ticks and then also for the burst effect to
			// finish before control returns.
			if (this.actionTimer > 0) {
				this.actionTimer -= 1;
			} else if (!this.hasEffect) {
				this.attacking = false;
				this.casting = false;
				this.itemUsing = false;
				this.skillPending = false;
				ScreenFx.fading = false;
				onEvent((byte) (0 + this.direction));
			}
			break;
		}
		try {
			// Idle animations stay frozen at state 0 while the unit waits; all others advance one
			// frame. A failure is printed with the npc id.
			switch (this.animState) {
			case 0: 
			case 1: 
			case 2: 
			case 3: 
				if (!this.waiting) {
					this.mainSprite.nextFrame();
				} else {
					this.mainSprite.setState(0);
				}
				break;
			default: 
				this.mainSprite.nextFrame();
				break;
			}
		} catch (Exception e) {
			System.out.println(
	new StringBuffer("更新帧NPC id=").append(this.roleId).append("出错,动编问题").toString());
		}
		// lastAnim is never changed from -1, so this block does not run
		if (this.spriteShown && this.lastAnim != -1 && !ScriptPlayer.isStarted() && StageScene.state != 2) {
			((Sprite) null).paint(g, this.positionX + offsetX, this.positionY - 40 + offsetY);
			((Sprite) null).nextFrame();
		}
    }

    /**
     * Scans forward from current + 1, wrapping after 5, and returns the first active status. While
     * any status is active a match is found within six steps, and 0 is returned when none is. From
     * 5, with only hit down active, the scan passes 0 to 4 and returns 5.
     */
    private int nextStatusIndex(int current) {
		while (countStatus() != 0) {
			if (++current > 5) {
				current = 0;
			}
			switch (current) {
			case 0: 
				if (this.stats.hitUpTurns > 0) {
					return current;
				}
				continue;
			case 1: 
				if (this.stats.evadeUpTurns > 0) {
					return current;
				}
				continue;
			case 2: 
				if (this.stats.counterUpTurns > 0) {
					return current;
				}
				continue;
			case 3: 
				if (this.stats.ailmentTurns > 0) {
					return current;
				}
				continue;
			case 4: 
				if (this.stats.counterDownTurns > 0) {
					return current;
				}
				continue;
			case 5: 
				if (this.stats.hitDownTurns > 0) {
					return current;
				}
				continue;
			default: 
				continue;
			}
		}
		return 0;
    }

    /**
     * Does nothing for hidden units. In path mode it reports the position to battleScene every
     * tick and walks the path; otherwise it applies scripted walks and held keys.
     */
    public final void update() {
		if (!this.visible) {
			return;
		}
		if (this.pathMode) {
			NpcManager.battleScene.setPosition(this.positionX, this.positionY);
			// On reaching a waypoint exactly, the index moves on. Reaching the last entry ends the
			// walk with the idle animation, so path[pathIndex] is never read past the end.
			if (
	(this.positionX == this.path[this.pathIndex][1] * 30) && 
	(this.positionY == this.path[this.pathIndex][0] * 30)) {
				this.pathIndex += 1;
				if (this.pathIndex == this.pathLength) {
					this.pathMode = false;
				}
				if (this.positionX == this.path[(this.path.length - 1)][1] * 30 && this.positionY == this.path[(this.path.length - 1)][0] * 30) {
					switch (this.direction) {
					case 0: 
						onEvent((byte) 0);
						break;
					case 1: 
						onEvent((byte) 1);
						break;
					case 2: 
						onEvent((byte) 2);
						break;
					case 3: 
						onEvent((byte) 3);
						break;
					}
					return;
				}
				// X is closed before Y, so moving from cell (1, 1) to (3, 4) goes 3 cells right
				// before 2 down, 6 pixels a tick.
				if (this.positionX < this.path[this.pathIndex][1] * 30) {
					move(this.moveSpeed, 0);
					this.direction = 3;
					onEvent((byte) 7);
					return;
				}
				if (this.positionX > this.path[this.pathIndex][1] * 30) {
					move(-this.moveSpeed, 0);
					this.direction = 2;
					onEvent((byte) 6);
					return;
				}
				if (this.positionY < this.path[this.pathIndex][0] * 30) {
					move(0, this.moveSpeed);
					this.direction = 1;
					onEvent((byte) 5);
					return;
				}
				if (this.positionY > this.path[this.pathIndex][0] * 30) {
					move(0, -this.moveSpeed);
					this.direction = 0;
					onEvent((byte) 4);
				}
			} else {
				if (this.positionX < this.path[this.pathIndex][1] * 30) {
					move(this.moveSpeed, 0);
					this.direction = 3;
					onEvent((byte) 7);
					return;
				}
				if (this.positionX > this.path[this.pathIndex][1] * 30) {
					move(-this.moveSpeed, 0);
					this.direction = 2;
					onEvent((byte) 6);
					return;
				}
				if (this.positionY < this.path[this.pathIndex][0] * 30) {
					move(0, this.moveSpeed);
					this.direction = 1;
					onEvent((byte) 5);
					return;
				}
				if (this.positionY > this.path[this.pathIndex][0] * 30) {
					move(0, -this.moveSpeed);
					this.direction = 0;
					onEvent((byte) 4);
				}
			}
			return;
		}
		// A scripted walk and a held key can both move the unit in the same tick. Key moves change
		// the facing but leave the animation to updateDirAnim.
		switch (this.animState) {
		case 100: 
			move(0, -this.moveSpeed);
			break;
		case 101: 
			move(0, this.moveSpeed);
			break;
		case 102: 
			move(-this.moveSpeed, 0);
			break;
		case 103: 
			move(this.moveSpeed, 0);
			break;
		}
		switch (this.heldKeys[0]) {
		case -1: 
			return;
		case 0: 
			move(0, -this.moveSpeed);
			this.direction = 0;
			return;
		case 1: 
			move(0, this.moveSpeed);
			this.direction = 1;
			return;
		case 2: 
			move(-this.moveSpeed, 0);
			this.direction = 2;
			return;
		case 3: 
			move(this.moveSpeed, 0);
			this.direction = 3;
			break;
		}
    }

    /**
     * Positions are in pixels; cells are 30 pixels wide.
     */
    private void move(int dx, int dy) {
        this.positionX += dx;
        this.positionY += dy;
    }

    public final byte[][] getSkillStates() {
        // Each row is a skill id and a ready flag; a skill is ready when the level reaches the
        // value in column 5 of its NpcTable row.
        byte[][] result = new byte[this.stats.skillIds.length][2];
        // A skill needing level 8 is marked 0 for a unit at level 5 and 1 from level 8 on.
        for (int i = 0; i < result.length; i++) {
            result[i][0] = this.stats.skillIds[i];
            if (this.stats.level >= NpcTable.skillStats[this.stats.skillIds[i]][5]) {
                result[i][1] = 1;
            } else {
                result[i][1] = 0;
            }
        }
        return result;
    }

    public final boolean isPathMode() {
        return this.pathMode;
    }

    /**
     * Pixel to cell: positionY 95 gives row 3.
     */
    public final int getRow() {
        return this.positionY / 30;
    }

    public final int getCol() {
        return this.positionX / 30;
    }

    public final int getX() {
        return this.positionX;
    }

    public final int getY() {
        return this.positionY;
    }

    public final int getLevel() {
        return this.stats.level;
    }

    /**
     * Cleared again by tickTimers at the next turn start.
     */
    public final void startExtraTurn() {
        this.extraTurnUsed = true;
    }

    /**
     * The AI move mode and its parameter from the map data; updateWait counts the parameter down
     * in mode 1 and ends mode 2 when the awaited npc dies.
     */
    public final int getMoveMode() {
        return this.stats.waitMode;
    }

    public final int getSearchRange() {
        return this.stats.waitTarget;
    }

    /**
     * Returns the same stat row initState loads into stats for that id.
     */
    public static int[] lookupStats(int unitId) {
        return RoleData.getStats(unitId);
    }
}
