/*
 * Holds army tables. For each team index, teamAry lists the role ids it may hold, and hasArmyType
 * searches one row in order; rows from index 27 on are empty, so they always answer false. The
 * constructor fills spawnPositions from a text resource only once.
 */
package unnamed;

/**
 * 军队引擎
 */
public final class ArmyConfig {
	/** 部队类型 */
	public static byte[][] teamAry = { 
			{ 0, 3, 11, 14 },
			{ 3, 4, 11, 0, 6, 14, 12 },
			{ 0, 15, 3, 4, 11, 6, 14, 12 },
			{ 0, 15 },
			{ 0, 3, 10, 12, 14 },
			{ 1, 4 },
			{ 0, 1, 3, 9, 6 },
			{ 0 },
			{ 0, 12, 13 },
			{ 0, 1 },
			{ 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 },
			{ 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 }, { 0 },
			{}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {} };
	
	public static int[][][] spawnPositions = null;

	// 检查特定部队配置是否包含特定兵种
	public static boolean hasArmyType(int teamIndex, int roleId) {
		if (teamAry[teamIndex].length > 0) {
			for (int i = 0; i < teamAry[teamIndex].length; i++) {
				if (teamAry[teamIndex][i] == roleId) {
					return true;
				}
			}
			//不存在
			return false;
		} else {
			//不存在
			return false;
		}

	}

	public ArmyConfig(){
		loadArmy();
	}
	private static void loadArmy(){
			// Loaded once; later constructions reuse the static spawnPositions.
			if (spawnPositions!=null) {
				return;
			}
		String  fileContent = GameUtil.instance.readText("/npc/myArmy.txt");
			
			if(fileContent == null || fileContent.equals("")){
				System.out.println("文件/ware/bag_data.txt配置错误");
				return;
			}
			// 按#分段，第一段忽略
			String[] values = GameUtil.splitString(fileContent.trim(), "#");
			// Text before the first '#' is skipped, so N markers give N groups. In each group the
			// first line is skipped and every later line holds three tab-separated ints; a header
			// plus two rows gives a 2x3 array.
			spawnPositions = new int[values.length-1][][];

			for(int i =0;i<spawnPositions.length;i++){	
				// 按行拆分，第一行忽略
				String[] dataAry = GameUtil.splitString(values[i+1].trim(), "\r\n");
				spawnPositions[i] = new int[dataAry.length-1][3];
				for(int j= 0;j<spawnPositions[i].length;j++){
					// A 'null' line makes the whole group null, dropping any rows parsed before it
					// in that group.
					if (dataAry[j+1].trim().equals("null")) {
						spawnPositions[i] = null;
						break;
					}
					// 每行三个以制表符分隔的整数
					String[] cells = GameUtil.splitString(dataAry[j+1].trim(),"\t");
					for(int k = 0;k<3;k++){
						spawnPositions[i][j][k] = Integer.parseInt(cells[k]);
					}
				}
			}
	}
}
