package unnamed;

/**
 * 索引查找表
 */
public final class LookupTables {
	/** 7项索引表 */
	public static int[] SHOP_GOOD_IDS = { 0, 1, 2, 3, 4, 5, 6 };

	/** 10项索引表 */
	public static int[] SHOP_PART_IDS = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };

	/** 5项索引表 */
	public static int[] SHOP_TOOL_IDS = { 0, 1, 2, 3, 4 };

	/** 5项索引表 */
	public static int[] SHOP_GEM_IDS = { 0, 1, 2, 3, 4 };
}
