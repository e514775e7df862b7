/*
 * Parses one dialog script and serves its entries by index. The script is split at '&' into an
 * attribute block, where each line holds nine '|'-separated ints, and a text block, where each
 * line holds four style shorts and then the text. The accessors return null or -1 while active is
 * false. findTrigger scans the attribute rows for a point hit.
 */
package unnamed;

/**
 * 对话引擎
 */
public final class Dialogue {

	/** 对话文本 */
	private String[] lines;

	// 每条对话的4个样式值
	private short[][] lineStyles;
	// 对话属性，[2]-[5]为触发区域，[6]为触发标志，[7]为首行正文ID
	private int[][] lineInfo;

	/** 对话引擎标志 */
	public boolean active = false;

	Dialogue() {
	}

	/** 加载对话信息 */
	public final void load(String dataText) {
		// active is set first and cleared on empty input, so after an empty or 'null' script every
		// accessor returns its empty value.
		active = true;
		if (dataText == null || dataText.equals("")
				|| dataText.equals("null")) {
			lines = null;
			lineStyles = null;
			lineInfo = null;
			active = false;
			System.out.println("当前没有对话");
			return;
		}
		// 拆分出第一组属性和文本信息
		String[] splitText = GameUtil.splitString(dataText.trim(), "&");
		// 第一组属性
		String[] attrText = GameUtil.splitString(splitText[0].trim(), "\r\n");
		// 第二组文本信息
		String[] msgText = GameUtil
				.splitString(splitText[1].trim(), "\r\n");
		// 加载第一组属性
		lineInfo = new int[attrText.length][9];
		for (int m = 0; m < lineInfo.length; m++) {
			String[] fields = GameUtil.splitString(attrText[m].trim(), "|");
			int i;
			for (i = 0; i < lineInfo[m].length; i++) {
				lineInfo[m][i] = Integer.parseInt(fields[i]);
			}
		}
		lines = new String[msgText.length];
		lineStyles = new short[msgText.length][4];
		// 加载第二组文本信息
		for (int j = 0; j < lines.length; j++) {
			String[] fields = GameUtil.splitString(msgText[j].trim(), "|");
			int i;
			for (i = 0; i < lineStyles[j].length; i++) {
				lineStyles[j][i] = (short) Integer.parseInt(fields[i].trim());
			}
			// The text is taken from the last field: '1|2|3|4|Hello' gives styles 1, 2, 3, 4 and
			// the line 'Hello'.
			lines[j] = fields[fields.length - 1].trim();
		}
		return;
	}

	/** 根据对话索引获取对话信息 */
	public final String getLine(int index) {
		if (active) {
			return this.lines[index];
		}
		return null;
	}

	/** 获取对话首行正文ID */
	public final int getFirstLine(int index) {
		if (active) {
			return this.lineInfo[index][7];
		}
		return -1;
	}

	/** 获取样式信息 */
	public final short[] getStyle(int index) {
		if (active) {
			return this.lineStyles[index];
		}
		return null;
	}

	/** 获取对话框数组 */
	public final int[] getInfo(int index) {
		if (active) {
			return this.lineInfo[index];
		}
		return null;
	}

	/** 檢查對話觸發角色 */
	public final int findTrigger(int x, int y) {
		if (lineInfo != null) {
			for (int m = 0; m < lineInfo.length; m++) {
				if (lineInfo[m][6] == 1 && GameUtil.intersects(x, y, lineInfo[m][2],
						lineInfo[m][3], lineInfo[m][4], lineInfo[m][5])) {
					// The first matching row wins, so an earlier row shadows any later row whose
					// area overlaps it.
					return m;
				}
			}
			return -1;
		}
		return -1;
	}

}
