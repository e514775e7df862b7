package unnamed;

/**
 * 索引查找表
 */
public final class LookupTables {
	/** 7项索引表 */
	public static int[] SIZE_TABLE_7 = { 0, 1, 2, 3, 4, 5, 6 };

	/** 10项索引表 */
	public static int[] SIZE_TABLE_10 = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };

	/** 5项索引表 */
	public static int[] SIZE_TABLE_5A = { 0, 1, 2, 3, 4 };

	/** 5项索引表 */
	public static int[] SIZE_TABLE_5B = { 0, 1, 2, 3, 4 };
}
