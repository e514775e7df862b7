/*
 * Parses one tab-separated text resource into four static tables of names, integer stats and
 * labels, read through BagConfig's public fields. The constructor reads the file, splits it on
 * '#', ignores the text before the first '#', and hands the next four pieces to one loader each in
 * a fixed order. Each loader replaces its table's arrays outright, so constructing BagConfig again
 * reloads every table from the file.
 */
package unnamed;

/**
 * Holds the parts, tools, gems and goods tables from one tab-separated file. Row r of each Stats,
 * Names and Labels array describes the same entry, so the three arrays of a table always have
 * equal length.
 */
public final class BagConfig {
    /**
     * These are static, so constructing a BagConfig refills them for every reader; until then each
     * table is a zero-length array.
     */
    public static int[][] partStats = new int[0][];
    private static String[] partNames = new String[0];
    public static String[] partLabels = new String[0];
    public static int[][] toolStats = new int[0][];
    private static String[] toolNames = new String[0];
    public static String[] toolLabels = new String[0];
    public static int[][] gemStats = new int[0][];
    private static String[] gemNames = new String[0];
    public static String[] gemLabels = new String[0];
    public static int[][] goodStats = new int[0][];
    private static String[] goodNames = new String[0];
    public static String[] goodLabels = new String[0];

    public BagConfig() {
        String str;

        // On a missing or empty file the message is printed and the tables keep their previous
        // contents, which are empty arrays before the first successful load.
        if ((str = GameUtil.instance.readText("/ware/bag_data.txt")) == null
                || str.equals("")) {
            System.out.println("文件1配置错误"
                    + ",路径" + "/ware/bag_data.txt");

            return;
        }

        // Pieces 1 to 4 must exist; a split with fewer than five pieces makes the indexing below
        // throw ArrayIndexOutOfBoundsException.
        String[] strArray = GameUtil.splitString(str.trim(), "#");
        loadPartSection(strArray[1]);
        loadToolSection(strArray[2]);
        loadGemSection(strArray[3]);
        loadGoodSection(strArray[4]);
    }

    /**
     * Builds the parts table from a header line, then one row per part with the name in column 0,
     * five integer stats in columns 1 to 5 and the label in column 6. For example the row
     * "A\t3\t0\t10\t5\t1\tB" gives name A, stats {3, 0, 10, 5, 1} and label B.
     */
    private static void loadPartSection(String str) {
        String[] rowArray;

        // the first line of each section is a header and is skipped
        partStats = new int[(rowArray = GameUtil.splitString(str.trim(),
                "\r\n")).length - 1][5];

        partNames = new String[rowArray.length - 1];
        partLabels = new String[rowArray.length - 1];

        for (int row = 0; row < partStats.length; row++) {
            String[] columnArray = GameUtil.splitString(rowArray[row + 1].trim(), "\t");

            // A short row leaves the missing stats at 0 and the label null; a row with more than
            // seven columns throws ArrayIndexOutOfBoundsException, and a non-numeric stat throws
            // NumberFormatException.
            for (int column = 0; column < columnArray.length; column++) {
                switch (column) {
                    case 0:
                        partNames[row] = columnArray[column];

                        break;
                    case 6:
                        partLabels[row] =
                                columnArray[column];

                        break;
                    default:
                        // Column c holds stat c - 1 because column 0 is the name.
                        partStats[row][column - 1] =
                                Integer.parseInt(columnArray[column]);

                        break;

                }
            }
        }
    }

    /**
     * Same layout as the parts section: name, five stats, then the label in column 6.
     */
    private static void loadToolSection(String str) {
        String[] rowArray;

        // A section with only its header line gives zero-length arrays.
        toolStats = new int[(rowArray = GameUtil.splitString(str.trim(),
                "\r\n")).length - 1][5];
        toolNames = new String[rowArray.length - 1];
        toolLabels = new String[rowArray.length - 1];

        for (int i = 0; i < toolStats.length; i++) {
            String[] strItem = GameUtil.splitString(rowArray[i + 1].trim(), "\t");

            for (int i2 = 0; i2 < strItem.length; i2++) {
                switch (i2) {
                    case 0:
                        toolNames[i] = strItem[i2];

                        break;
                    case 6:
                        toolLabels[i] =
                                strItem[i2];

                        break;
                    default:
                        toolStats[i][i2 - 1] =
                                Integer.parseInt(strItem[i2]);

                        break;

                }
            }
        }
    }

    /**
     * Gem rows carry six integer stats in columns 1 to 6, so the label moves to column 7 and each
     * stats row has six slots.
     */
    private static void loadGemSection(String str) {
        String[] rowArray;

        gemStats = new int[(rowArray = GameUtil.splitString(str.trim(),
                "\r\n")).length - 1][6];
        gemNames = new String[rowArray.length - 1];
        gemLabels = new String[rowArray.length - 1];

        for (int i = 0; i < gemStats.length; i++) {
            String[] strItem = GameUtil.splitString(rowArray[i + 1].trim(), "\t");

            for (int i2 = 0; i2 < strItem.length; i2++) {
                switch (i2) {
                    case 0:
                        gemNames[i] = strItem[i2];

                        break;
                    case 7:
                        gemLabels[i] =
                                strItem[i2];

                        break;
                    default:
                        gemStats[i][i2 - 1] =
                                Integer.parseInt(strItem[i2]);

                        break;

                }
            }
        }
    }

    /**
     * Same layout as the gems section: name, six stats, then the label in column 7.
     */
    private static void loadGoodSection(String str) {
        String[] rowArray;

        goodStats = new int[(rowArray = GameUtil.splitString(str.trim(),
                "\r\n")).length - 1][6];
        goodNames = new String[rowArray.length - 1];
        goodLabels = new String[rowArray.length - 1];

        for (int i = 0; i < goodStats.length; i++) {
            String[] strItem = GameUtil.splitString(rowArray[i + 1].trim(), "\t");

            for (int i2 = 0; i2 < strItem.length; i2++) {
                switch (i2) {
                    case 0:
                        goodNames[i] = strItem[i2];

                        break;
                    case 7:
                        goodLabels[i] =
                                strItem[i2];

                        break;
                    default:
                        goodStats[i][i2 - 1] =
                                Integer.parseInt(strItem[i2]);

                        break;

                }
            }
        }
    }
}
