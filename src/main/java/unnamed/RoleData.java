/*
 * Holds the party and story state as static fields that the whole game shares: the stage, the
 * flags, a per-slot role table and the slot selection. Constructing an instance clears the flags
 * and loads the stat and skill tables once from text resources. layouts[stage] marks which of the
 * 18 slots may join in a stage, and requiredCounts[stage] gives how many must be chosen. chosen
 * records the current picks. buildActiveRoles turns those picks into activeRoles rows.
 */
package unnamed;

public final class RoleData {
  public static int stage;
  public static int sideBattle;
  public static boolean[] flags;
  public static int mapId;
  /**
   * Filled only by buildActiveRoles, with one row per chosen slot in slot order.
   */
  public static int[][] activeRoles;
  /**
   * One row of six ints per slot, and column 0 equals the row index. reset rebuilds it with the
   * same literal values.
   */
  public static int[][] roleTable;
  private static int[][] roleStats;
  private static byte[][] skillData;
  public static int[] roleIds;
  /**
   * Indexed by slot; 1 means picked. The first eight slots start picked.
   */
  public static int[] chosen;
  public static byte[][] layouts;
  /**
   * Indexed by stage; isComplete compares the picked count against this.
   */
  private static byte[] requiredCounts;

  static {
    stage = 0;
    sideBattle = 0;
    flags = new boolean[10];
    mapId = 0;
    roleTable = new int[][]{{0, 1, 0, -1, -1, -1}, {1, 15, 0, -1, -1, -1}, {2, 18, 0, -1, -1, -1}, {3, 1, 0, -1, -1, -1}, {4, 2, 0, -1, -1, -1}, {5, 18, 0, -1, -1, -1}, {6, 2, 0, -1, -1, -1}, {7, 17, 0, -1, -1, -1}, {8, 14, 0, -1, -1, -1}, {9, 18, 0, -1, -1, -1}, {10, 10, 0, -1, -1, -1}, {11, 1, 0, -1, -1, -1}, {12, 3, 0, -1, -1, 7}, {13, 18, 0, -1, -1, -1}, {14, 1, 0, -1, -1, -1}, {15, 6, 0, -1, -1, -1}, {16, 17, 0, -1, -1, -1}, {17, 17, 0, -1, -1, -1}};
    roleStats = null;
    skillData = null;
    int[] ids = new int[18];
    ids[1] = 1;
    ids[2] = 2;
    ids[3] = 3;
    ids[4] = 4;
    ids[5] = 5;
    ids[6] = 6;
    ids[7] = 7;
    ids[8] = 8;
    ids[9] = 9;
    ids[10] = 10;
    ids[11] = 11;
    ids[12] = 12;
    ids[13] = 13;
    ids[14] = 14;
    ids[15] = 15;
    ids[16] = 16;
    ids[17] = 17;
    roleIds = ids;
    chosen = new int[18];
    for(int index = 0; index < 8; ++index) {
      chosen[index] = 1;
    }
    byte[][] layoutRows = new byte[10][];
    byte[] row = new byte[18];
    row[0] = 1;
    row[3] = 1;
    row[11] = 1;
    row[14] = 1;
    layoutRows[0] = row;
    row = new byte[18];
    row[0] = 1;
    row[3] = 1;
    row[4] = 1;
    row[6] = 1;
    row[11] = 1;
    row[12] = 1;
    row[14] = 1;
    layoutRows[1] = row;
    row = new byte[18];
    row[0] = 1;
    row[3] = 1;
    row[4] = 1;
    row[6] = 1;
    row[11] = 1;
    row[12] = 1;
    row[14] = 1;
    row[15] = 1;
    layoutRows[2] = row;
    row = new byte[18];
    row[0] = 1;
    row[3] = 1;
    row[4] = 1;
    row[6] = 1;
    row[10] = 1;
    row[11] = 1;
    row[12] = 1;
    row[14] = 1;
    row[15] = 1;
    layoutRows[3] = row;
    row = new byte[18];
    row[0] = 1;
    row[3] = 1;
    row[4] = 1;
    row[6] = 1;
    row[10] = 1;
    row[11] = 1;
    row[12] = 1;
    row[14] = 1;
    row[15] = 1;
    layoutRows[4] = row;
    row = new byte[18];
    row[0] = 1;
    row[1] = 1;
    row[3] = 1;
    row[4] = 1;
    row[6] = 1;
    row[8] = 1;
    row[10] = 1;
    row[11] = 1;
    row[12] = 1;
    row[14] = 1;
    row[15] = 1;
    layoutRows[5] = row;
    row = new byte[18];
    row[0] = 1;
    row[1] = 1;
    row[2] = 1;
    row[3] = 1;
    row[4] = 1;
    row[6] = 1;
    row[8] = 1;
    row[9] = 1;
    row[10] = 1;
    row[11] = 1;
    row[12] = 1;
    row[14] = 1;
    row[15] = 1;
    layoutRows[6] = row;
    row = new byte[18];
    row[0] = 1;
    row[1] = 1;
    row[2] = 1;
    row[3] = 1;
    row[4] = 1;
    row[5] = 1;
    row[6] = 1;
    row[8] = 1;
    row[9] = 1;
    row[10] = 1;
    row[11] = 1;
    row[12] = 1;
    row[13] = 1;
    row[14] = 1;
    row[15] = 1;
    layoutRows[7] = row;
    row = new byte[18];
    row[0] = 1;
    row[1] = 1;
    row[2] = 1;
    row[3] = 1;
    row[4] = 1;
    row[5] = 1;
    row[6] = 1;
    row[7] = 1;
    row[8] = 1;
    row[9] = 1;
    row[10] = 1;
    row[11] = 1;
    row[12] = 1;
    row[13] = 1;
    row[14] = 1;
    row[15] = 1;
    row[17] = 1;
    layoutRows[8] = row;
    layoutRows[9] = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    layouts = layoutRows;
    requiredCounts = new byte[]{4, 7, 8, 8, 5, 8, 8, 8, 8, 8, 8};
  }

  public RoleData() {
    // The flags are static, so every new instance wipes the shared flags.
    for(int index = 0; index < flags.length; ++index) {
      flags[index] = false;
    }

    // Both loaders skip their work when the table is already loaded, so later instances do not
    // read the files again.
    loadRoleData();
    loadSkillData();
  }

  public static void reset() {
    // Restores the role table and progress counters. chosen, layouts and the loaded tables are
    // left as they are.
    roleTable = new int[][]{{0, 1, 0, -1, -1, -1}, {1, 15, 0, -1, -1, -1}, {2, 18, 0, -1, -1, -1}, {3, 1, 0, -1, -1, -1}, {4, 2, 0, -1, -1, -1}, {5, 18, 0, -1, -1, -1}, {6, 2, 0, -1, -1, -1}, {7, 17, 0, -1, -1, -1}, {8, 14, 0, -1, -1, -1}, {9, 18, 0, -1, -1, -1}, {10, 10, 0, -1, -1, -1}, {11, 1, 0, -1, -1, -1}, {12, 3, 0, -1, -1, 7}, {13, 18, 0, -1, -1, -1}, {14, 1, 0, -1, -1, -1}, {15, 6, 0, -1, -1, -1}, {16, 17, 0, -1, -1, -1}, {17, 17, 0, -1, -1, -1}};
    stage = 0;
    sideBattle = 0;
    mapId = 0;

    for(int index = 0; index < flags.length; ++index) {
      flags[index] = false;
    }

  }

  public static int[] getStats(int index) {
    // Throws NullPointerException if role_data.txt failed to load, because roleStats then stays
    // null.
    return roleStats[index];
  }

  public static byte[] getSkillData(int index) {
    return skillData[index];
  }

  private static void loadRoleData() {
    if (roleStats == null) {
      String text;
      if ((text = GameUtil.instance.readText("/npc/role_data.txt")) == null || text.equals("")) {
        // On a missing or empty file only a message is printed, and roleStats stays null.
        System.out.println("文件/npc/role_data.txt配置错误");
        return;
      }

      // the first line is a header and is skipped
      String[] lines;
      // The line count minus one skips the header row. Each row has 11 int columns, so a line with
      // more than 11 tab-separated cells throws ArrayIndexOutOfBoundsException, and a non-numeric
      // cell throws NumberFormatException.
      roleStats = new int[(lines = GameUtil.splitString(text.trim(), "\r\n")).length - 1][11];

      for(int row = 0; row < roleStats.length; ++row) {
        String[] cells;
        int cellCount = (cells = GameUtil.splitString(lines[row + 1].trim(), "\t")).length;

        for(int col = 0; col < cellCount; ++col) {
          roleStats[row][col] = Integer.parseInt(cells[col]);
        }
      }
    }

  }

  private static void loadSkillData() {
    if (skillData == null) {
      String text;
      if ((text = GameUtil.instance.readText("/npc/role_sk_data.txt")) == null || text.equals("")) {
        System.out.println("文件/npc/role_sk_data.txt配置错误");
        return;
      }

      String[] lines;
      // Rows can differ in length, one per data line after the header.
      skillData = new byte[(lines = GameUtil.splitString(text.trim(), "\r\n")).length - 1][];
      int rowCount = skillData.length;

      for(int row = 0; row < rowCount; ++row) {
        // A data line that reads exactly null gives a null row in place of an empty array.
        if (!lines[row + 1].equals("null")) {
          String[] values = GameUtil.splitString(lines[row + 1].trim(), ",");
          skillData[row] = new byte[values.length];

          for(int col = 0; col < values.length; ++col) {
            // The cast keeps only the low 8 bits, so 200 would be stored as -56.
            skillData[row][col] = (byte)Integer.parseInt(values[col]);
          }
        } else {
          skillData[row] = null;
        }
      }
    }

  }

  public static boolean isNotJoined(int stageIdx, int cellIdx) {
    return layouts[stageIdx][cellIdx] == 0;
  }

  /**
   * Walks the slots in order and switches on each unpicked slot that the stage layout allows,
   * stopping once the count matches exactly. For stage 0 with nothing picked it turns on slots 0,
   * 3, 11 and 14 and stops at 4. Completion is checked only after a slot is switched on, and when
   * no exact match occurs every allowed slot ends up picked.
   */
  public static void autoFillTeam() {
    int[] snapshot = new int[18];

    for(int index = 0; index < snapshot.length; ++index) {
      snapshot[index] = chosen[index];
    }

    for(int cell = 0; cell < layouts[stage].length; ++cell) {
      if (chosen[cell] == 0 && layouts[stage][cell] == 1) {
        chosen[cell] = 1;
        if (isComplete()) {
          return;
        }
      }
    }
  }

  public static boolean isComplete() {
    int count = 0;

    // Only entries equal to 1 count here, while countChosen counts any non-zero entry.
    for(int index = 0; index < chosen.length; ++index) {
      if (chosen[index] == 1) {
        ++count;
      }
    }

    // The test is for equality, so a count above the requirement is also not complete.
    if (count == requiredCounts[stage]) {
      return true;
    } else {
      return false;
    }
  }

  public static int countChosen() {
    int count = 0;

    for(int index = 0; index < chosen.length; ++index) {
      if (chosen[index] != 0) {
        ++count;
      }
    }

    return count;
  }

  public static int countLayoutCells() {
    int count = 0;

    for(int index = 0; index < layouts[stage].length; ++index) {
      if (layouts[stage][index] != 0) {
        ++count;
      }
    }

    return count;
  }

  public static int getRequiredCount() {
    return requiredCounts[stage];
  }

  public static void clearChosen() {
    for(int index = 0; index < chosen.length; ++index) {
      chosen[index] = 0;
    }

  }

  public static void buildActiveRoles() {
    int count = 0;

    int index;
    // The first pass counts the picks so that activeRoles can be sized exactly. The second pass
    // copies rows in slot order.
    for(index = 0; index < chosen.length; ++index) {
      if (chosen[index] != 0) {
        ++count;
      }
    }

    activeRoles = new int[count][];
    index = 0;

    for(int slot = 0; slot < chosen.length; ++slot) {
      if (chosen[slot] != 0) {
        activeRoles[index] = new int[roleTable[chosen[slot]].length];
        // Each row is a fresh copy, so changing activeRoles leaves roleTable untouched.
        System.arraycopy(roleTable[slot], 0, activeRoles[index], 0, roleTable[slot].length);
        ++index;
      }
    }

  }
}
