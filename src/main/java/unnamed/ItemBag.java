/*
 * Holds the player's gold plus four lists (goods, parts, tools and gems), all kept in the same
 * id-ordered {id, count} form. The add methods merge or insert by id. The remove methods take a
 * list position, not an id, and drop an entry when its count falls to zero. The get methods look
 * up by position and the find methods by id, and both return null when nothing matches. The
 * type-number methods dispatch 0 to 3 onto the four lists.
 */
package unnamed;

import java.util.Vector;

public final class ItemBag
{

	/**
	 * Static, so every ItemBag shares one gold value, and constructing a bag zeroes it.
	 */
	public static int gold = 0;

	// each entry is int[] { id, count }, kept sorted by id; counts are capped at 99
	public Vector parts;
	public Vector tools;
	public Vector gems;
	public Vector goods;

	public ItemBag()
	{
		gold = 0;
		parts = new Vector();
		tools = new Vector();
		gems = new Vector();
		goods = new Vector();
		// The start kit ends up as [{0,5},{2,3}], because id 0 is inserted ahead of id 2.
		addGood(2, 3);
		addGood(0, 5);
	}

	public final void reset()
	{
		gold = 0;
		// Only when tutorialStates[5] is 1 does a reset begin with 5000 gold instead of 0.
		if (GameStorage.tutorialStates[5] == 1)
		{
			ItemBag.gold = 5000;
		}
		parts.removeAllElements();
		tools.removeAllElements();
		gems.removeAllElements();
		goods.removeAllElements();
		addGood(2, 3);
		addGood(0, 5);
	}

	public static void addGold(int amount)
	{
		// Only the top is clamped: 999990 + 20 gives 999999, while a negative amount is added as
		// is.
		ItemBag.gold += amount;
		if (ItemBag.gold > 999999)
		{
			ItemBag.gold = 999999;
		}
	}

	public final void addPart(int id, int count)
	{
		// The first entry with a larger id marks the insertion point, an equal id is merged, and
		// reaching the end appends; ids [1,4] plus id 3 give [1,3,4].
		for (int i = 0; i < parts.size(); i++)
		{
			int[] v = (int[]) parts.elementAt(i);
			if (v[0] > id)
			{
				// A new entry keeps count as given, so the 99 cap applies only when merging.
				parts.insertElementAt(new int[] { id, count }, i);
				return;
			}
			else if (v[0] == id)
			{
				// A merge such as 95 + 10 stores 99, while 40 + 10 stores 50.
				if (count + v[1] > 99)
				{
					// Entries are replaced with new arrays, so an array returned earlier by
					// getPart or findPart keeps its old count.
					parts.setElementAt(new int[] { id, 99 }, i);
					return;
				}
				parts.setElementAt(new int[] { id, count + v[1] }, i);
				return;
			}
		}
		parts.addElement(new int[] { id, count });
	}

	/**
	 * An empty list does nothing, but an out-of-range index on a non-empty list makes
	 * Vector.elementAt throw.
	 */
	public final void removePart(int index, int count)
	{
		if (parts.size() > 0)
		{
			int[] v = (int[]) parts.elementAt(index);
			// Taking at least the held count removes the entry; for example, 3 - 5 removes it, and
			// later entries shift down one index.
			if (v[1] - count <= 0)
			{
				parts.removeElementAt(index);
				return;
			}
			parts.setElementAt(new int[] { v[0], v[1] - count }, index);
		}
	}

	/**
	 * Same insert-or-merge rules as addPart, applied to tools.
	 */
	public final void addTool(int id, int count)
	{
		for (int i = 0; i < tools.size(); i++)
		{
			int[] v = (int[]) tools.elementAt(i);
			if (v[0] > id)
			{
				tools.insertElementAt(new int[] { id, count }, i);
				return;
			}
			else if (v[0] == id)
			{
				if (count + v[1] > 99)
				{
					tools.setElementAt(new int[] { id, 99 }, i);
					return;
				}
				tools.setElementAt(new int[] { id, count + v[1] }, i);
				return;
			}
		}
		tools.addElement(new int[] { id, count });
	}

	public final void removeTool(int index, int count)
	{
		if (tools.size() > 0)
		{
			int[] v = (int[]) tools.elementAt(index);
			if (v[1] - count <= 0)
			{
				tools.removeElementAt(index);
				return;
			}
			tools.setElementAt(new int[] { v[0], v[1] - count }, index);
		}
	}

	/**
	 * Same insert-or-merge rules as addPart, applied to gems.
	 */
	public final void addGem(int id, int count)
	{
		for (int i = 0; i < gems.size(); i++)
		{
			int[] v = (int[]) gems.elementAt(i);
			if (v[0] > id)
			{
				gems.insertElementAt(new int[] { id, count }, i);
				return;
			}
			else if (v[0] == id)
			{
				if (count + v[1] > 99)
				{
					gems.setElementAt(new int[] { id, 99 }, i);
					return;
				}
				gems.setElementAt(new int[] { id, count + v[1] }, i);
				return;
			}
		}
		gems.addElement(new int[] { id, count });
	}

	public final void removeGem(int index, int count)
	{
		if (gems.size() > 0)
		{
			int[] v = (int[]) gems.elementAt(index);
			if (v[1] - count <= 0)
			{
				gems.removeElementAt(index);
				return;
			}
			gems.setElementAt(new int[] { v[0], v[1] - count }, index);
		}
	}

	public final void addGood(int id, int count)
	{
		for (int i = 0; i < goods.size(); i++)
		{
			int[] v = (int[]) goods.elementAt(i);
			if (v[0] > id)
			{
				goods.insertElementAt(new int[] { id, count }, i);
				return;
			}
			else if (v[0] == id)
			{
				if (count + v[1] > 99)
				{
					goods.setElementAt(new int[] { id, 99 }, i);
					return;
				}
				goods.setElementAt(new int[] { id, count + v[1] }, i);
				return;
			}
		}
		goods.addElement(new int[] { id, count });
	}

	public final int[] getGood(int index)
	{
		// Returns null for an index at or past the size; only the upper bound is checked.
		if (goods.size() > index)
		{
			return (int[]) goods.elementAt(index);
		}
		return null;
	}

	/**
	 * Returns the stored array for that id itself, or null when the id is absent.
	 */
	public final int[] findGood(int id)
	{
		if (goods.size() == 0)
			return null;
		for (int i = 0; i < goods.size(); i++)
		{
			int[] v = (int[]) goods.elementAt(i);
			if (v[0] == id)
			{
				return v;
			}
		}
		return null;
	}

	public final int[] getPart(int index)
	{
		if (parts.size() > index)
		{
			return (int[]) parts.elementAt(index);
		}
		return null;
	}

	public final int[] findPart(int id)
	{
		if (parts.size() == 0)
			return null;
		for (int i = 0; i < parts.size(); i++)
		{
			int[] v = (int[]) parts.elementAt(i);
			if (v[0] == id)
			{
				return v;
			}
		}
		return null;
	}

	public final int[] getTool(int index)
	{
		if (tools.size() > index)
		{
			return (int[]) tools.elementAt(index);
		}
		return null;
	}

	public final int[] findTool(int id)
	{
		if (tools.size() == 0)
			return null;
		for (int i = 0; i < tools.size(); i++)
		{
			int[] v = (int[]) tools.elementAt(i);
			if (v[0] == id)
			{
				return v;
			}
		}
		return null;
	}

	public final int[] getGem(int index)
	{
		if (gems.size() > index)
		{
			return (int[]) gems.elementAt(index);
		}
		return null;
	}

	public final int[] findGem(int id)
	{
		if (gems.size() == 0)
			return null;
		for (int i = 0; i < gems.size(); i++)
		{
			int[] v = (int[]) gems.elementAt(i);
			if (v[0] == id)
			{
				return v;
			}
		}
		return null;
	}

	// type: 0 goods, 1 parts, 2 tools, 3 gems
	public final void addByType(int type, int id, int count)
	{
		// An unknown type adds nothing.
		switch (type)
		{
		case 0:
			this.addGood(id, count);
			return;
		case 1:
			this.addPart(id, count);
			return;
		case 2:
			this.addTool(id, count);
			return;
		case 3:
			this.addGem(id, count);
			return;
		}

	}

	public final void removeByType(int type, int index, int count)
	{
		switch (type)
		{
		case 0:
			// Repeats the goods removal inline with the same rules as removePart.
			if (goods.size() > 0)
			{
				int[] v = (int[]) goods.elementAt(index);
				if (v[1] - count <= 0)
				{
					goods.removeElementAt(index);
					return;
				}
				goods.setElementAt(new int[] { v[0], v[1] - count }, index);
			}
			return;
		case 1:
			this.removePart(index, count);
			return;
		case 2:
			this.removeTool(index, count);
			return;
		case 3:
			this.removeGem(index, count);
			return;
		}
	}

	/**
	 * Counts distinct entries, not their summed counts, and returns 0 for an unknown type.
	 */
	public final int countByType(int type)
	{
		switch (type)
		{
		case 0:
			return goods.size();
		case 1:
			return parts.size();
		case 2:
			return tools.size();
		case 3:
			return gems.size();
		}
		return 0;
	}
}
