/*
 * Saves and restores game progress with the MIDP record store, using a byte layout that each save
 * and load pair must keep in step. initGameStore creates "ch_game" on first run with two copies of
 * the current state; saveGame writes the state for a zero-based slot into record slot+1, and
 * loadGame reads that record back into RoleData, ItemBag and the canvas item bag. The summary side
 * works the same way on "ch_sc": setSlotSummary fills a row of the static slotSummaries in memory,
 * saveSummaries writes both static arrays to record 1, and loadSummaries reads them back. Every
 * method opens and closes its store itself and reports failures by printing rather than throwing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import main.MyMid;

/**
 * Persists two RecordStores. "ch_game" holds one record per save slot. "ch_sc" holds a single
 * record with slotSummaries followed by tutorialStates.
 */
public final class GameStorage {
	public static int selectedSlot = 0;

	/**
	 * Two rows of six ints each. Columns 0 to 5 are filled by setSlotSummary as index, three date
	 * fields, stage and gold.
	 */
	public static int[][] slotSummaries = new int[2][4+2];
	/**
	 * Its length follows the row width of slotSummaries, so widening the rows also lengthens this
	 * array and changes the "ch_sc" record size.
	 */
	public static int[] tutorialStates = new int[slotSummaries[0].length];
	
	/**
	 * Sets every cell to -1 except tutorialStates[0], which starts at 0. These are the values
	 * initSummaryStore writes when it creates "ch_sc".
	 */
	public GameStorage() {
		for (int i = 0; i < slotSummaries.length; i++)
		{
			for (int j = 0; j < slotSummaries[i].length; j++)
			{
				slotSummaries[i][j] = -1;	
			}
		}
		for ( int i = 0 ; i < tutorialStates.length ; i++ )
		{
			tutorialStates[i] = -1;
			if ( i==0 )
			{
				tutorialStates[i]=0;
			}
		}
	}


	/**
	 * Opening with createIfNecessary false throws when "ch_game" is missing, and only that path
	 * builds records; if the store already exists, the method just opens and closes it.
	 */
	public static void initGameStore() {
		RecordStore chstore = null;
		try {
			try {
				chstore = RecordStore.openRecordStore("ch_game", false);
			} catch (Exception e) {// 不存在该记录
				try {
					chstore = RecordStore.openRecordStore("ch_game", true);
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					DataOutputStream out = new DataOutputStream(buf);
					// Leading marker byte; loadGame reads and discards it.
					out.writeBoolean(true);
					out.writeInt(RoleData.stage);
					out.writeInt(RoleData.sideBattle);
					out.writeInt(ItemBag.gold);

					// Each of the four lists is written as a count followed by that many pairs, so
					// loadGame knows how many pairs to read before the next count.
					int size = MyMid.instance.canvas.itemBag.parts.size();
					System.out.println("武器size ="+size);
					out.writeInt(size);
					for (int i = 0; i < size; i++) {
						// Only elements 0 and 1 of each entry's int array are stored, so anything
						// else in those arrays is not saved.
						out.writeInt(MyMid.instance.canvas.itemBag.getPart(i)[0]);
						out.writeInt(MyMid.instance.canvas.itemBag.getPart(i)[1]);
					}
					size = MyMid.instance.canvas.itemBag.tools.size();
					out.writeInt(size);
					for (int i = 0; i < size; i++) {
						out.writeInt(MyMid.instance.canvas.itemBag.getTool(i)[0]);
						out.writeInt(MyMid.instance.canvas.itemBag.getTool(i)[1]);
					}
					size = MyMid.instance.canvas.itemBag.gems.size();
					out.writeInt(size);
					for (int i = 0; i < size; i++) {
						out.writeInt(MyMid.instance.canvas.itemBag.getGem(i)[0]);
						out.writeInt(MyMid.instance.canvas.itemBag.getGem(i)[1]);
					}
					size = MyMid.instance.canvas.itemBag.goods.size();
					out.writeInt(size);
					for (int i = 0; i < size; i++) {
						out.writeInt(MyMid.instance.canvas.itemBag.getGood(i)[0]);
						out.writeInt(MyMid.instance.canvas.itemBag.getGood(i)[1]);
					}
					// The table and flags are written without lengths, row by row, so the reader
					// must use the same array dimensions.
					for (int i = 0; i < RoleData.roleTable.length; i++) {
						for (int j = 0; j < RoleData.roleTable[i].length; j++) {
							out.writeInt(RoleData.roleTable[i][j]);
						}
					}
					
					for ( int i = 0 ;i < RoleData.flags.length ; i++ )
					{
						out.writeBoolean(RoleData.flags[i]);
					}
					
					
					// With all four lists empty the record is 1 + 3*4 + 4*4 = 29 bytes, plus 4
					// bytes per roleTable cell and 1 byte per flag.
					byte[] b = buf.toByteArray();
					buf.close();
					out.close();
					System.out.println("b.length:    "+b.length);
					// one record per save slot
					chstore.addRecord(b, 0, b.length);
					chstore.addRecord(b, 0, b.length);

					System.out.println("没有记录 创建新纪录完毕");
				} catch (Exception ex) {
					System.out.println("创建新存档出错");
				}
			}
		} finally {
			try {
				// If both opens failed, chstore is still null here; the resulting exception is
				// caught and only printed.
				chstore.closeRecordStore();
			} catch (Exception e) {
				System.out.println("关闭创建新RecordStore存档出错");
			}
		}
	}

	/**
	 * Builds the record in exactly the same layout as initGameStore, so a record from either
	 * method can be read by loadGame.
	 */
	public static void saveGame(int id) {
		RecordStore chstore = null;
		try {
			try {
				chstore = RecordStore.openRecordStore("ch_game", false);
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(buf);
				
				out.writeBoolean(true);
				out.writeInt(RoleData.stage);
				out.writeInt(RoleData.sideBattle);
				out.writeInt(ItemBag.gold);
				int size = MyMid.instance.canvas.itemBag.parts.size();
				out.writeInt(size);
				for (int i = 0; i < size; i++) {
					out.writeInt(MyMid.instance.canvas.itemBag.getPart(i)[0]);
					out.writeInt(MyMid.instance.canvas.itemBag.getPart(i)[1]);
				}
				size = MyMid.instance.canvas.itemBag.tools.size();
				out.writeInt(size);
				for (int i = 0; i < size; i++) {
					out.writeInt(MyMid.instance.canvas.itemBag.getTool(i)[0]);
					out.writeInt(MyMid.instance.canvas.itemBag.getTool(i)[1]);
				}
				size = MyMid.instance.canvas.itemBag.gems.size();
				out.writeInt(size);
				for (int i = 0; i < size; i++) {
					out.writeInt(MyMid.instance.canvas.itemBag.getGem(i)[0]);
					out.writeInt(MyMid.instance.canvas.itemBag.getGem(i)[1]);
				}
				size = MyMid.instance.canvas.itemBag.goods.size();
				out.writeInt(size);
				for (int i = 0; i < size; i++) {
					out.writeInt(MyMid.instance.canvas.itemBag.getGood(i)[0]);
					out.writeInt(MyMid.instance.canvas.itemBag.getGood(i)[1]);
				}
				for (int i = 0; i < RoleData.roleTable.length; i++) {
					for (int j = 0; j < RoleData.roleTable[i].length; j++) {
						out.writeInt(RoleData.roleTable[i][j]);
					}
				}
				
				for ( int i = 0 ;i < RoleData.flags.length ; i++ )
				{
					out.writeBoolean(RoleData.flags[i]);
				}
				
				byte[] b = buf.toByteArray();
				System.out.println("存储b.length:    "+b.length);
				buf.close();
				out.close();
				// After initGameStore, slot 0 or 1 gives id 1 or 2, which is not above the 2
				// existing records, so setRecord overwrites in place. addRecord runs only when the
				// store holds fewer records and takes the next free id.
				if (id + 1 > chstore.getNumRecords()) {
					chstore.addRecord(b, 0, b.length);
				} else
					chstore.setRecord(id + 1, b, 0, b.length);
				System.out.println("存储完毕");
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("存储中出错");
			}
		} finally {
			try {
				chstore.closeRecordStore();
			} catch (Exception e) {
				System.out.println("存储中关闭RecordStore出错");
			}
		}
	}

	/**
	 * If record id + 1 does not exist, getRecord throws before any field is assigned, so the
	 * in-memory state stays as it was and only a message is printed.
	 */
	public static void loadGame( int id ) {
		RecordStore chstore = null;
		try {
			try {
				chstore = RecordStore.openRecordStore("ch_game", false);
				byte[] b = chstore.getRecord(id + 1);
				System.out.println("读取b.length:    "+b.length);
				ByteArrayInputStream buf = new ByteArrayInputStream(b);
				DataInputStream din = new DataInputStream(buf);
				
				din.readBoolean();
				
				RoleData.stage = din.readInt();
				RoleData.sideBattle = din.readInt();
				ItemBag.gold = din.readInt();
				
				// Field order must match saveGame exactly: stage, sideBattle, gold, then four
				// counted lists of int pairs, then roleTable and flags. The table and flag counts
				// are not stored, so changing their array sizes makes older records misread.
				int size = din.readInt();
				
				// Each list is cleared before refilling, so loading replaces the current contents
				// instead of appending; an exception partway through leaves some lists already
				// replaced.
				MyMid.instance.canvas.itemBag.parts.removeAllElements();
				for (int i = 0; i < size; i++) {
					// Java evaluates arguments left to right, so the first readInt gets element 0
					// and the second gets element 1, matching the write order.
					MyMid.instance.canvas.itemBag
							.addPart(din.readInt(), din.readInt());
				}
				size = din.readInt();
				
				MyMid.instance.canvas.itemBag.tools.removeAllElements();
				for (int i = 0; i < size; i++) {
					MyMid.instance.canvas.itemBag
							.addTool(din.readInt(), din.readInt());
				}
				size = din.readInt();
				
				MyMid.instance.canvas.itemBag.gems.removeAllElements();
				for (int i = 0; i < size; i++) {
					MyMid.instance.canvas.itemBag
							.addGem(din.readInt(), din.readInt());
				}
				size = din.readInt();
				
				MyMid.instance.canvas.itemBag.goods.removeAllElements();
				for (int i = 0; i < size; i++) {
					MyMid.instance.canvas.itemBag
							.addGood(din.readInt(), din.readInt());
				}
				for (int i = 0; i < RoleData.roleTable.length; i++) {
					for (int j = 0; j < RoleData.roleTable[i].length; j++) {
						RoleData.roleTable[i][j] = din.readInt();
					}
				}
				
				for ( int i = 0 ;i < RoleData.flags.length ; i++ )
				{
					RoleData.flags[i] = din.readBoolean();
				}

				buf.close();
				din.close();
				System.out.println("读取完毕");
			} catch (Exception e) {
				System.out.println("读取出错Read");
			}
		} finally {
			try {
				chstore.closeRecordStore();
			} catch (Exception e) {
				System.out.println("读取中关闭RecordStore出错");
			}
		}
	}

	// 初始化存档一览记录
	public static void initSummaryStore() {
		// Works like initGameStore for "ch_sc": only a missing store leads to a new single record,
		// built from the arrays as they currently are in memory.
		RecordStore chstore = null;
		try {
			try {
				chstore = RecordStore.openRecordStore("ch_sc", false);
			} catch (Exception e) {// 不存在该记录
				try {
					chstore = RecordStore.openRecordStore("ch_sc", true);
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					DataOutputStream out = new DataOutputStream(buf);

					out.writeBoolean(true);
					
					// Rows are written row by row, followed by the tutorial states. With the current sizes
					// that is 1 + 12*4 + 6*4 = 73 bytes.
					for (int i = 0; i < slotSummaries.length; i++)
					{
						for (int j = 0; j < slotSummaries[i].length; j++)
						{
							// If the constructor has run and nothing else has changed the arrays,
							// every value written is -1 except the first tutorial state, which is
							// 0.
							out.writeInt(slotSummaries[i][j]);		
						}
					}
					for ( int i = 0 ; i < tutorialStates.length ; i++ )
					{
						out.writeInt(tutorialStates[i]);
					}
					
					byte[] b = buf.toByteArray();
					// As the first record in a new store this gets id 1, the fixed id that
					// saveSummaries and loadSummaries use.
					chstore.addRecord(b, 0, b.length);

					buf.close();
					out.close();

					System.out.println("没有物品一览记录 创建新纪录完毕");
				} catch (Exception ex) {
					System.out.println("创建新存档物品一览出错");
				}
			}
		} finally {
			try {
				chstore.closeRecordStore();
			} catch (Exception e) {
				System.out.println("关闭创建新RecordStore存档物品一览出错");
			}
		}
	}

	/**
	 * Writes both arrays as they currently are in memory, in the same layout as initSummaryStore,
	 * replacing the previous summary record as a whole.
	 */
	public static void saveSummaries() {
		RecordStore chstore = null;
		try {
			try {
				chstore = RecordStore.openRecordStore("ch_sc", false);
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(buf);
				
				out.writeBoolean(true);
				for (int i = 0; i < slotSummaries.length; i++)
				{
					for (int j = 0; j < slotSummaries[i].length; j++)
					{
						out.writeInt(slotSummaries[i][j]);
					}
				}
				
				for ( int i = 0 ; i < tutorialStates.length ; i++ )
				{
					out.writeInt(tutorialStates[i]);
				}
				
				byte[] b = buf.toByteArray();

				// Always overwrites record 1, so initSummaryStore must have run first, or this throws
				// and only prints.
				chstore.setRecord(1, b, 0, b.length);

				buf.close();
				out.close();
			} catch (Exception e) {
				System.out.println("存储中出错");
			}
		} finally {
			try {
				chstore.closeRecordStore();
			} catch (Exception e) {
				System.out.println("存储中关闭RecordStore出错");
			}
		}
	}
	
	/**
	 * Changes only the in-memory row; saveSummaries must run afterwards to store it. An index
	 * other than 0 or 1 throws ArrayIndexOutOfBoundsException, which this method does not catch.
	 */
	public static void setSlotSummary( int index )
	{
		slotSummaries[index][0] = index;
		slotSummaries[index][1] = GameUtil.getDateField(0);
		slotSummaries[index][2] = GameUtil.getDateField(1);
		slotSummaries[index][3] = GameUtil.getDateField(2);
				
		slotSummaries[index][4] = RoleData.stage;//记录记录当时关卡
		// Takes stage and gold from the live state, so call this after the values for the slot are
		// current, for example right after the saveGame call for the same slot.
		slotSummaries[index][5] = ItemBag.gold;
	}

	public static void loadSummaries() {
		RecordStore chstore = null;
		try {
			try {
				// If "ch_sc" does not exist, this open throws and the arrays keep their previous
				// values.
				chstore = RecordStore.openRecordStore("ch_sc", false);
				byte[] b = chstore.getRecord(1);
				System.out.println("b.length:    " + b.length);
				ByteArrayInputStream buf = new ByteArrayInputStream(b);
				DataInputStream din = new DataInputStream(buf);
				
				// Discards the marker byte written at the start of the record.
				din.readBoolean();
				// Reads in the same row-then-states order and sizes as saveSummaries. A shorter record
				// throws EOFException, leaving the arrays partly overwritten.
				for ( int i = 0 ; i < slotSummaries.length ; i++ )
				{
					for ( int j = 0 ; j < slotSummaries[i].length ; j++ )
					{
						slotSummaries[i][j] = din.readInt();		
					}
				}
				
				for ( int i = 0 ; i < tutorialStates.length ;i++ )
				{
					tutorialStates[i] = din.readInt();
				}
				buf.close();
				din.close();
			} catch (Exception e) {
				System.out.println("读取出错ReadSC");
			}
		} finally {
			try {
				// As in the other methods, a failed open leaves chstore null; closing it then
				// throws, and the exception is caught here and printed.
				chstore.closeRecordStore();
			} catch (Exception e) {
				System.out.println("读取中关闭RecordStore出错");
			}
		}
	}
}
