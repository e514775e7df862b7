/*
 * Keeps the player's gold and item lists. gold is static and capped at 999999. gems and quickItems
 * are Vectors of {id, count} pairs kept sorted by id: adding an existing id raises its count up to
 * 99, and consuming lowers it by one and removes the pair at zero. Pairs are replaced with new
 * arrays instead of being changed in place.
 */
package unnamed;

import java.util.Vector;

/**
 * 背包引擎<br>
 * 添加、移除或查询道具、金币
 */
public final class Inventory {

	/** 金币数量 */
	public static int gold = 0;

	/** 武器 */
	public Vector parts = new Vector();
	/** 防具 */
	public Vector tools = new Vector();
	/** 配件 */
	public Vector gems = new Vector();
	/** 快速使用道具 */
	public Vector quickItems = new Vector();

	/** 增加金币 */
	public static void addGold(int i) {
		// Example: 999990 plus 20 gives 1000010, which is cut back to 999999.
		gold += i;
		if (gold > 999999) {
			// 金币上限为999999
			gold = 999999;
		}
	}

	/** 增加配件（按ID升序存放） */
	public final void addGem(int gemId, int num) {
		// With [{1,5},{4,2}], addGem(3,1) inserts {3,1} before id 4 at index 1, and addGem(4,98)
		// reaches 100, which is stored as {4,99}.
		for (int i = 0; i < gems.size(); i++) {
			int[] info = (int[]) gems.elementAt(i);
			if (info[0] > gemId) {
				// 插入新道具信息
				gems.insertElementAt(new int[] { gemId, num }, i);
				return;
			}
			if (info[0] == gemId) {
				// 道具已存在则修改数量
				if (info[1] + num > 99) {
					// 数量上限为99
					gems.setElementAt(new int[] { gemId, 99 }, i);
					return;
				}
				gems.setElementAt(new int[] { gemId, info[1] + num }, i);
				return;
			}
		}
		// 追加到末尾
		gems.addElement(new int[] { gemId, num });
	}

	/** 增加快速道具（按ID升序存放） */
	public final void addQuickItem(int itemId, int num) {
		// Same ordered insert and 99 cap as addGem, applied to the quick-use list.
		for (int i = 0; i < quickItems.size(); i++) {
			int[] info = (int[]) quickItems.elementAt(i);
			if (info[0] > itemId) {
				// 插入新道具信息
				quickItems.insertElementAt(new int[] { itemId, num }, i);
				return;
			}
			if (info[0] == itemId) {
				// 道具已存在则修改数量
				if (info[1] + num > 99) {
					// 数量上限为99
					quickItems.setElementAt(new int[] { itemId, 99 }, i);
					return;
				}
				quickItems.setElementAt(new int[] { itemId, info[1] + num }, i);
				return;
			}
		}
		// 追加到末尾
		quickItems.addElement(new int[] { itemId, num });
	}

	/** 根据索引移除一个快速道具 */
	public final void consumeQuickItemAt(int index, int num) {
		if (quickItems.size() > 0) {
			int[] info = (int[]) quickItems.elementAt(index);
			// A count of 1 removes the pair, so every later index shifts down by one.
			if (info[1] - 1 <= 0) {
				// 移除道具
				quickItems.removeElementAt(index);
				return;
			}
			// 道具数量不为0则修改数量
			quickItems.setElementAt(new int[] { info[0], info[1] - 1 }, index);
			return;
		}
		return;
	}

	/** 移除一个ID为0的快速道具 */
	public final void consumeFirstQuickItem(int itemId, int num) {
		if (quickItems.size() > 0) {
			for (int i = 0; i < quickItems.size(); i++) {
				int[] info = (int[]) quickItems.elementAt(i);
				// Because the list is sorted by id, an id 0 entry, when present, is at index 0.
				if (0 == info[0]) {
					if (info[1] - 1 <= 0) {
						// 移除道具
						quickItems.removeElementAt(i);
						return;
					}
					// 道具数量不为0则修改数量
					quickItems.setElementAt(
							new int[] { info[0], info[1] - 1 }, i);
					return;
				}
			}
			return;
		}
		return;
	}

	/** 检查快速道具中是否有ID为0的道具 */
	public final boolean hasFirstQuickItem() {
		if (quickItems.size() > 0) {
			for (int i = 0; i < quickItems.size(); i++) {
				int[] info = (int[]) quickItems.elementAt(i);
				if (info[0] == 0) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/** 获取道具 */
	public final int[] getQuickItem(int index) {
		// Returns null for an index past the end; otherwise it returns the stored array itself,
		// not a copy.
		if (index > quickItems.size() - 1) {
			return null;
		}
		return (int[]) quickItems.elementAt(index);
	}
}
