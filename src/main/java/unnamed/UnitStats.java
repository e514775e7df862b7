/*
 * Keeps one unit's level-based stats, current hp and mp, turn-limited buffs and item slots, and
 * derives the final values other code reads. load takes a stat row whose entries [4] to [8] seed
 * hp, mp, hit, dodge and counter and whose entry [1] picks one of two growth curves. level must be
 * set before load, and addExp reapplies the same formulas at each level-up. The plain getters read
 * the baseEquip slots and the Current or Equipped variants read equip. Slot 0 is read from part
 * stats, slot 1 from tool stats, and slot 2 is a gem whose kind in column 1 picks which stat its
 * column-2 value changes.
 */
package unnamed;

public final class UnitStats {
    /**
     * Thirty values; load stores entry level - 1 in levelValue, so level 11 gives 156, and falls
     * back to the first entry when level is below 1.
     */
    private static int[] levelTable = new int[]{24, 36, 48, 60, 72, 84, 96, 108, 120, 132, 156, 180, 204, 228, 252, 288, 324, 360, 396, 432, 480, 528, 576, 624, 672, 732, 792, 852, 912, 972};
    private int baseHpMax;
    public int hp;
    private int baseMpMax;
    private int mp;
    /**
     * hit, dodge and counter copy their base values at load and at level-up; buff percentages and
     * percent gems are taken from these copies.
     */
    private int hit;
    private int baseHit;
    private int baseDodge;
    private int dodge;
    private int baseCounter;
    private int counter;
    public int level;
    public int exp;
    public int expToNext;
    public int levelValue;
    private int[] baseStats;
    /**
     * Each buff counts while its turn count is above 0; nothing in this class counts the turns
     * down.
     */
    public int hitUpTurns = 0;
    public int hitUpPercent = 0;
    public int hitDownTurns = 0;
    public int hitDownPercent = 0;
    public int evadeUpTurns = 0;
    public int evadeUpValue = 0;
    public int counterUpTurns = 0;
    public int counterUpPercent = 0;
    public int counterDownTurns = 0;
    public int counterDownPercent = 0;
    public int ailmentType = 1;
    public int ailmentTurns = 0;
    /**
     * Any positive value adds one to getMoveRange and makes hasExtraTurn true.
     */
    public int extraAction = 0;
    /**
     * Item ids per slot, or -1 for empty; clearEquip empties equip and leaves baseEquip as it is.
     */
    public byte[] baseEquip = new byte[]{-1, -1, -1};
    public byte[] equip = new byte[]{-1, -1, -1};
    public byte[] skillIds;
    public boolean fullEvade;
    public boolean canMove = true;
    public boolean canAttack = true;
    public boolean canUseItem = true;
    public boolean canUseSkill = true;
    public boolean canWait = true;
    /**
     * 0 means no wait, 1 counts waitTarget down, and 2 waits for the npc whose numId is
     * waitTarget.
     */
    public int waitMode = 0;
    public int waitTarget = -1;

    /**
     * Base maxima are set before fillToMax, which adds the baseEquip gem bonus on top of them, so
     * the unit starts full.
     */
    public final void load(int[] stats) {
        this.baseStats = stats;
        this.hp = this.hpForLevel(this.level);
        this.baseHpMax = this.hp;
        this.mp = this.mpForLevel(this.level);
        this.baseMpMax = this.mp;
        this.baseHit = this.hitForLevel(this.level);
        this.hit = this.baseHit;
        this.baseDodge = this.dodgeForLevel(this.level);
        this.dodge = this.baseDodge;
        this.baseCounter = this.counterForLevel(this.level);
        this.counter = this.baseCounter;
        this.expToNext = expForLevel(this.level);
        if (this.level - 1 < 0 || this.level - 1 > 30) {
            this.levelValue = levelTable[0];
        } else {
            this.levelValue = levelTable[this.level - 1];
        }

        this.clearEquip();
        this.fillToMax();
    }

    private void fillToMax() {
        this.hp = this.getHpMax();
        this.mp = this.getMpMax();
    }

    public final void clearEquip() {
        this.equip[0] = -1;
        this.equip[1] = -1;
        this.equip[2] = -1;
    }

    /**
     * Mode 1 counts waitTarget down to 0. Mode 2 clears the wait once the npc whose numId
     * equals waitTarget is dead.
     */
    public final void updateWait() {
        switch(this.waitMode) {
            case 0:
            default:
                break;
            case 1:
                // Stops at 0 and leaves waitMode at 1.
                if (this.waitTarget > 0) {
                    --this.waitTarget;
                }
                break;
            case 2:
                // The break leaves only the loop; if no matching npc is dead, the wait stays.
                for(int i = 0; i < StageScene.instance.mapScene.npcManager.npcs.length; ++i) {
                    if (StageScene.instance.mapScene.npcManager.npcs[i].numId == this.waitTarget && StageScene.instance.mapScene.npcManager.npcs[i].dead) {
                        this.waitMode = 0;
                        this.waitTarget = -1;
                        break;
                    }
                }
        }

    }

    /**
     * Move reach from the stat row plus one, with one more while extraAction is positive and one
     * more when the third base slot holds an item of kind 12.
     */
    public final int getMoveRange() {
        return this.baseStats[2] + 1 + (this.extraAction > 0 ? 1 : 0) + (this.baseEquip[2] != -1 && BagConfig.gemStats[this.baseEquip[2]][1] == 12 ? 1 : 0);
    }

    public final int getAttackRange() {
        return this.baseStats[3];
    }

    public final boolean hasExtraTurn() {
        return this.extraAction > 0;
    }

    /**
     * At level 5 the four growth steps add 600 to baseStats[4] when [1] is 0, and 1200 otherwise.
     */
    private int hpForLevel(int level) {
        int steps = level - 1;
        int gain;
        if (this.baseStats[1] == 0) {
            gain = steps * 150;
        } else {
            gain = steps * 300;
        }

        return this.baseStats[4] + gain;
    }

    /**
     * At level 5 the gain is 40 mp when [1] is 0, and 20 otherwise.
     */
    private int mpForLevel(int level) {
        int steps = level - 1;
        int gain;
        if (this.baseStats[1] == 0) {
            gain = steps * 10;
        } else {
            gain = steps * 5;
        }

        return this.baseStats[5] + gain;
    }

    /**
     * The gain grows faster after step 20 without a jump, since 15 * 20 = 300 and 40 * 20 = 800;
     * at level 25 it is 300 + 35 * 4 = 440 or 800 + 60 * 4 = 1040.
     */
    private int hitForLevel(int level) {
        int steps = level - 1;
        int gain;
        if (this.baseStats[1] == 0) {
            if (steps < 20) {
                gain = 15 * steps;
            } else {
                gain = 300 + 35 * (steps - 20);
            }
        } else if (steps < 20) {
            gain = 40 * steps;
        } else {
            gain = 800 + 60 * (steps - 20);
        }

        return this.baseStats[6] + gain;
    }

    private int dodgeForLevel(int level) {
        level -= 1;
        if (this.baseStats[1] == 0) {
            // both growth types gain one point per level
        }

        return this.baseStats[7] + level * 1;
    }

    private int counterForLevel(int level) {
        level -= 1;
        if (this.baseStats[1] == 0) {
            // both growth types gain one point per level
        }

        return this.baseStats[8] + level * 1;
    }

    /**
     * Levels 1-2 need 80, 3 needs 160, 4 needs 240, 5-9 need 320, 10-15 need 400, 16-20 need 550,
     * 21-25 need 800, and later levels need 1200.
     */
    private static int expForLevel(int level) {
        int exp;
        if (level < 3) {
            exp = 80;
        } else if (level < 4) {
            exp = 160;
        } else if (level < 5) {
            exp = 240;
        } else if (level < 10) {
            exp = 320;
        } else if (level < 16) {
            exp = 400;
        } else if (level < 21) {
            exp = 550;
        } else if (level < 26) {
            exp = 800;
        } else {
            exp = 1200;
        }

        return exp;
    }

    /**
     * Leftover exp carries forward one level at a time by recursion: at level 1 with exp 50 of 80,
     * adding 200 reaches level 2 with 170 left, then level 3 with 90 left, and stops at exp 90 of
     * 160. Each level-up rebuilds the level stats and refills hp and mp.
     */
    public final void addExp(int amount) {
        if (this.level < 30) {
            if (this.exp + amount >= this.expToNext) {
                ++this.level;
                this.hp = this.hpForLevel(this.level);
                this.baseHpMax = this.hp;
                this.mp = this.mpForLevel(this.level);
                this.baseMpMax = this.mp;
                this.baseHit = this.hitForLevel(this.level);
                this.hit = this.baseHit;
                this.baseDodge = this.dodgeForLevel(this.level);
                this.dodge = this.baseDodge;
                this.baseCounter = this.counterForLevel(this.level);
                this.counter = this.baseCounter;
                this.fillToMax();
                // The leftover is taken before expToNext changes, because it needs the old
                // threshold.
                amount = this.exp + amount - this.expToNext;
                this.expToNext = expForLevel(this.level);
                this.exp = 0;
                this.addExp(amount);
            } else {
                this.exp += amount;
            }
        } else {
            // At level 30 the amount is dropped and exp is pinned to the threshold, including any
            // leftover from a level-up that has just reached 30.
            this.exp = this.expToNext;
        }

    }

    /**
     * A lower other level cuts the value by 10 percent per level of gap: value 100 with a gap of 3
     * gives 100 * 7 * 10 / 100 = 70, and a gap of 10 or more gives 0.
     */
    public final int scaleByLevelGap(int value, int otherLevel) {
        if (otherLevel >= this.level) {
            return value;
        } else {
            int gap = this.level - otherLevel;
            return gap < 10 ? value * (10 - gap) * 10 / 100 : 0;
        }
    }

    public final void addHp(int amount) {
        // Clamped to 0..getHpMax, and that maximum includes the baseEquip gem bonus; addMp clamps
        // the same way.
        if (this.hp + amount > this.getHpMax()) {
            this.hp = this.getHpMax();
        } else if (this.hp + amount < 0) {
            this.hp = 0;
        } else {
            this.hp += amount;
        }

    }

    public final void addMp(int amount) {
        if (this.mp + amount > this.getMpMax()) {
            this.mp = this.getMpMax();
        } else if (this.mp + amount < 0) {
            this.mp = 0;
        } else {
            this.mp += amount;
        }

    }

    public final boolean isDead() {
        return this.hp <= 0;
    }

    public final int getHp() {
        return this.hp;
    }

    public final int getHpMax() {
        return this.baseHpMax + this.hpBonus(false);
    }

    public final int getEquippedHpMax() {
        return this.baseHpMax + this.hpBonus(true);
    }

    /**
     * Gem kind 20 adds its value as a flat amount and kind 21 adds that percent of baseHpMax, so
     * 15 with baseHpMax 1000 gives 150; other kinds add nothing.
     */
    private int hpBonus(boolean equipped) {
        byte[] slots;
        if (equipped) {
            slots = this.equip;
        } else {
            slots = this.baseEquip;
        }

        if (slots[2] == -1) {
            return 0;
        } else {
            int[] stat = BagConfig.gemStats[slots[2]];
            int bonus = 0;
            switch(stat[1]) {
                case 20:
                    bonus = stat[2];
                    break;
                case 21:
                    bonus = this.baseHpMax * stat[2] / 100;
                    break;
                default:
                    break;
            }

            return bonus;
        }
    }

    /**
     * Same pattern for mp: kind 4 is flat and kind 5 is a percent of baseMpMax.
     */
    private int mpBonus(boolean equipped) {
        byte[] slots;
        if (equipped) {
            slots = this.equip;
        } else {
            slots = this.baseEquip;
        }

        if (slots[2] == -1) {
            return 0;
        } else {
            int[] stat = BagConfig.gemStats[slots[2]];
            int bonus = 0;
            switch(stat[1]) {
                case 4:
                    bonus = stat[2];
                    break;
                case 5:
                    bonus = this.baseMpMax * stat[2] / 100;
                    break;
                default:
                    break;
            }

            return bonus;
        }
    }

    /**
     * Kind 6 adds its value and kind 14 adds a fixed 100.
     */
    private int counterBonus(boolean equipped) {
        byte[] slots;
        if (equipped) {
            slots = this.equip;
        } else {
            slots = this.baseEquip;
        }

        if (slots[2] == -1) {
            return 0;
        } else {
            int[] stat = BagConfig.gemStats[slots[2]];
            int bonus = 0;
            switch(stat[1]) {
                case 6:
                    bonus = stat[2];
                    break;
                case 14:
                    bonus = 100;
                    break;
                default:
                    break;
            }

            return bonus;
        }
    }

    public final int getMp() {
        return this.mp;
    }

    public final int getMpMax() {
        return this.baseMpMax + this.mpBonus(false);
    }

    public final int getEquippedMpMax() {
        return this.baseMpMax + this.mpBonus(true);
    }

    /**
     * These checks read only baseEquip[2], and a slot holds one gem with one kind, so at most one
     * of these gem kinds applies at a time.
     */
    public final boolean hasDoubleExp() {
        return this.baseEquip[2] != -1 && BagConfig.gemStats[this.baseEquip[2]][1] == 15;
    }

    public final boolean hasAutoHeal() {
        return this.baseEquip[2] != -1 && BagConfig.gemStats[this.baseEquip[2]][1] == 8;
    }

    public final int getMpRegenValue() {
        return this.baseEquip[2] == -1 ? 0 : (BagConfig.gemStats[this.baseEquip[2]][1] == 11 ? BagConfig.gemStats[this.baseEquip[2]][2] : 0);
    }

    public final int getSkillDamageBonus() {
        return this.baseEquip[2] == -1 ? 0 : (BagConfig.gemStats[this.baseEquip[2]][1] == 13 ? BagConfig.gemStats[this.baseEquip[2]][2] : 0);
    }

    /**
     * Tests column 0 of the gem row rather than the kind in column 1 that the other checks use.
     */
    public final boolean isBlockWeapon() {
        return this.baseEquip[2] != -1 && BagConfig.gemStats[this.baseEquip[2]][0] == 4;
    }

    public final int getHpRegenValue() {
        return this.baseEquip[2] == -1 ? 0 : (BagConfig.gemStats[this.baseEquip[2]][1] == 9 ? BagConfig.gemStats[this.baseEquip[2]][2] : 0);
    }

    /**
     * Gear bonuses come from baseEquip, buffs are worked from the level copy hit, and a tenth of
     * getHpMax is added: hit 200 with hitUpPercent 20 adds 40, and an hp max of 1500 adds 150. Up
     * and down buffs can apply together.
     */
    public final int getFinalHit() {
        int total = this.baseHit + (this.attackBonus(0, false) + this.attackBonus(1, false) + this.attackBonus(2, false));
        int buff = 0;
        if (this.hitUpTurns > 0) {
            buff = 0 + this.hit * this.hitUpPercent / 100;
        }

        if (this.hitDownTurns > 0) {
            buff -= this.hit * this.hitDownPercent / 100;
        }

        return total + buff + this.getHpMax() * 10 / 100;
    }

    /**
     * Reads equip instead of baseEquip and skips buffs, but its hp term still comes from getHpMax,
     * which uses baseEquip.
     */
    public final int getFinalHitCurrent() {
        return this.baseHit + (this.attackBonus(0, true) + this.attackBonus(1, true) + this.attackBonus(2, true)) + this.getHpMax() * 10 / 100;
    }

    public final int getFinalDodge() {
        // fullEvade returns 100 and ignores gear and buffs.
        if (this.fullEvade) {
            return 100;
        } else {
            int total = this.baseDodge + (this.dodgeBonus(0, false) + this.dodgeBonus(1, false) + this.dodgeBonus(2, false));
            int buff = 0;
            if (this.evadeUpTurns > 0) {
                buff = 0 + this.evadeUpValue;
            }

            return total + buff;
        }
    }

    public final int getFinalDodgeCurrent() {
        return this.baseDodge + (this.dodgeBonus(0, true) + this.dodgeBonus(1, true) + this.dodgeBonus(2, true));
    }

    /**
     * Counter takes only the gem bonus, with no part or tool slot, and its percent buffs are
     * worked from the level copy counter.
     */
    public final int getFinalCounter() {
        int total = this.baseCounter + this.counterBonus(false);
        int buff = 0;
        if (this.counterUpTurns > 0) {
            buff = 0 + this.counter * this.counterUpPercent / 100;
        }

        if (this.counterDownTurns > 0) {
            buff -= this.counter * this.counterDownPercent / 100;
        }

        return total + buff;
    }

    public final int getFinalCounterCurrent() {
        return this.baseCounter + this.counterBonus(true);
    }

    /**
     * Prints the breakdown and returns getFinalHit plus a second tenth of getHpMax, added on top
     * of the tenth getFinalHit already includes.
     */
    public final int debugHit() {
        System.out.println(new StringBuffer("getFinal_HIT()=").append(this.getFinalHit()).append(" getHpMax()*10/100=").append(this.getHpMax() * 10 / 100).toString());
        return this.getFinalHit() + this.getHpMax() * 10 / 100;
    }

    /**
     * Gem kind 10 scales the skill's base damage: a base of 200 with value 25 gives 50.
     */
    public final int getSkillDamagePercentBonus(int skillId) {
        return this.baseEquip[2] == -1 ? 0 : (BagConfig.gemStats[this.baseEquip[2]][1] == 10 ? NpcTable.getBaseDamage(skillId) * BagConfig.gemStats[this.baseEquip[2]][2] / 100 : 0);
    }

    /**
     * Slot 0 reads column 1 of partStats; slot 1 yields 0 here; slot 2 gem kind 0 adds a flat
     * amount and kind 1 adds a percent of hit.
     */
    private int attackBonus(int slot, boolean equipped) {
        byte[] slots;
        if (equipped) {
            slots = this.equip;
        } else {
            slots = this.baseEquip;
        }

        int bonus = 0;
        switch(slot) {
            case 0:
                if (slots[0] == -1) {
                    bonus = 0;
                } else {
                    bonus = BagConfig.partStats[slots[0]][1];
                }

                return bonus;
            case 1:
                if (slots[1] == -1) {
                    return 0;
                }
                break;
            case 2:
                if (slots[2] == -1) {
                    return 0;
                } else {
                    int[] stat = BagConfig.gemStats[slots[2]];
                    switch(stat[1]) {
                        case 0:
                            bonus = stat[2];
                            return bonus;
                        case 1:
                            bonus = this.hit * stat[2] / 100;
                            return bonus;
                        default:
                            return bonus;
                    }
                }
            default:
                break;
        }

        return bonus;
    }

    /**
     * Slot 0 adds nothing; slot 1 reads column 1 of toolStats; slot 2 gem kind 2 adds a flat
     * amount and kind 3 adds a percent of dodge.
     */
    private int dodgeBonus(int slot, boolean equipped) {
        byte[] slots;
        if (equipped) {
            slots = this.equip;
        } else {
            slots = this.baseEquip;
        }

        int bonus = 0;
        switch(slot) {
            case 0:
            default:
                break;
            case 1:
                if (slots[1] == -1) {
                    return 0;
                }

                bonus = BagConfig.toolStats[slots[1]][1];
                return bonus;
            case 2:
                if (slots[2] == -1) {
                    return 0;
                } else {
                    int[] stat = BagConfig.gemStats[slots[2]];
                    switch(stat[1]) {
                        case 2:
                            bonus = stat[2];
                            return bonus;
                        case 3:
                            bonus = this.dodge * stat[2] / 100;
                            return bonus;
                        default:
                            return bonus;
                    }
                }
        }

        return bonus;
    }
}
