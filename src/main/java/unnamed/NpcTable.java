/*
 * Loads the skill table from /npc/sk_data.txt into static arrays and answers per-skill lookups
 * from it. Loading runs in the constructor, so the three data getters work only after an instance
 * has been made. If the first load finds the file missing or empty, the arrays stay null and those
 * getters throw NullPointerException. getCategory reads a fixed table instead.
 */
package unnamed;

public final class NpcTable {
	public static int[][] skillStats;
	public static String[] skillNotes;
	public static String[] skillNames;

	  public NpcTable() { loadSkillData(); }

	  /**
	   * Stats column 7 holds file column 8, because each file column after the name is stored one
	   * place to the left. Likewise, base damage comes from file column 9 and hit chance from file
	   * column 11.
	   */
	  public static int getMpCost(int idx) { return skillStats[idx][7]; }

	  public static int getBaseDamage(int idx) { return skillStats[idx][8]; }

	  public static int getHitChance(int idx) {  return skillStats[idx][10]; }

	  /**
	   * Fixed category per skill index 0 to 35; any other index, including negative, falls back to
	   * 0.
	   */
	  public static int getCategory(int idx) {
		int cat;
		switch (idx) {
			case   0: cat =3; break;
			case   1: cat =3; break;
			case   2: cat =1; break;
			case   3: cat =1; break;
			case   4: cat =2; break;
			case   5: cat =2; break;
			case   6: cat =0; break;
			case   7: cat =0; break;
			case   8: cat =4; break;
			case   9: cat =4; break;
			case  10: cat =4; break;
			case  11: cat =4; break;
			case  12: cat =4; break;
			case  13: cat =4; break;
			case  14: cat =5; break;
			case  15: cat =5; break;
			case  16: cat =5; break;
			case  17: cat =4; break;
			case  18: cat =4; break;
			case  19: cat =4; break;
			case  20: cat =4; break;
			case  21: cat =5; break;
			case  22: cat =5; break;
			case  23: cat =5; break;
			case  24: cat =8; break;
			case  25: cat =4; break;
			case  26: cat =7; break;
			case  27: cat =9; break;
			case  28: cat =5; break;
			case  29: cat =7; break;
			case  30: cat =4; break;
			case  31: cat =4; break;
			case  32: cat =4; break;
			case  33: cat =6; break;
			case  34: cat =7; break;
			case  35: cat =4; break;
			default  : cat =0; break;
		}
		return cat;
	  }

	  private static void loadSkillData() {
		String file = "/npc/sk_data.txt";
		String rawData = GameUtil.instance.readText(file);
		if (rawData == null || rawData.equals("")) {
		  System.out.println("文件" + file + "配置错误");
		  return;
		}
		// first line is a header; column 0 is the name, column 12 the note, the rest numbers
		String[] lines = GameUtil.splitString(rawData.trim(), "\r\n");
		// Sized one below the line count to leave out the header, which is why row i reads lines[i
		// + 1]. The 11 stat slots take file columns 1 to 11. A row with more than 13 columns
		// throws ArrayIndexOutOfBoundsException, and a short row leaves its trailing stats at 0.
		skillStats = new int[lines.length - 1][11];
		skillNames = new String[lines.length - 1];
		skillNotes = new String[lines.length - 1];
		for (int i = 0; i < skillStats.length; i++) {
		  String[] data = GameUtil.splitString(lines[i +1].trim(),"\t");
		  for (int j = 0; j < data.length; ++j) {
			switch (j) {
			case 0:
			  skillNames[i] = data[0];
			  break;
			default:
			  if (j == 12) {
				skillNotes[i] = data[j];
			  } else skillStats[i][j - 1] = Integer.parseInt(data[j]);
			  break;
			}
		  }
		}
	  }
	}
