package unnamed;

/**
 * Holds four item tables from one tab-separated file. Row r of each Stats, Names and Labels array
 * describes the same entry, so the three arrays of a table always have equal length.
 */
public final class BagConfig {
    public static int[][] firstStats = new int[0][];
    private static String[] firstNames = new String[0];
    public static String[] firstLabels = new String[0];
    public static int[][] secondStats = new int[0][];
    private static String[] secondNames = new String[0];
    public static String[] secondLabels = new String[0];
    public static int[][] thirdStats = new int[0][];
    private static String[] thirdNames = new String[0];
    public static String[] thirdLabels = new String[0];
    public static int[][] fourthStats = new int[0][];
    private static String[] fourthNames = new String[0];
    public static String[] fourthLabels = new String[0];

    public BagConfig() {
        String str;

        // A missing or empty file leaves every table at length zero and prints a notice, so
        // lookups index into empty arrays rather than null ones.
        if ((str = GameUtil.instance.readText("/ware/bag_data.txt")) == null
                || str.equals("")) {
            System.out.println("文件1配置错误"
                    + ",路径" + "/ware/bag_data.txt");

            return;
        }

        // Sections are split on '#'. Index 0 is whatever precedes the first '#' and is ignored, so
        // the file needs at least five parts or indexes 1 to 4 throw.
        String[] strArray = GameUtil.splitString(str.trim(), "#");
        loadFirstSection(strArray[1]);
        loadSecondSection(strArray[2]);
        loadThirdSection(strArray[3]);
        loadFourthSection(strArray[4]);
    }

    /**
     * Column 0 is the name, columns 1 to 5 go into stats[row][0..4], and column 6 is the label. A
     * row with more than seven columns reaches the default branch with column 7 and overflows the
     * five-wide stats row.
     */
    private static void loadFirstSection(String str) {
        String[] rowArray;

        // the first line of each section is a header and is skipped
        firstStats = new int[(rowArray = GameUtil.splitString(str.trim(),
                "\r\n")).length - 1][5];

        firstNames = new String[rowArray.length - 1];
        firstLabels = new String[rowArray.length - 1];

        // A row with fewer columns leaves the remaining stats at 0 and the label null. A
        // non-numeric stat cell makes parseInt throw.
        for (int row = 0; row < firstStats.length; row++) {
            String[] columnArray = GameUtil.splitString(rowArray[row + 1].trim(), "\t");

            for (int column = 0; column < columnArray.length; column++) {
                switch (column) {
                    case 0:
                        firstNames[row] = columnArray[column];

                        break;
                    case 6:
                        firstLabels[row] =
                                columnArray[column];

                        break;
                    default:
                        firstStats[row][column - 1] =
                                Integer.parseInt(columnArray[column]);

                        break;

                }
            }
        }
    }

    /**
     * Same layout as the first section: name, five stats, then the label in column 6.
     */
    private static void loadSecondSection(String str) {
        String[] rowArray;

        secondStats = new int[(rowArray = GameUtil.splitString(str.trim(),
                "\r\n")).length - 1][5];
        secondNames = new String[rowArray.length - 1];
        secondLabels = new String[rowArray.length - 1];

        for (int i = 0; i < secondStats.length; i++) {
            String[] strItem = GameUtil.splitString(rowArray[i + 1].trim(), "\t");

            for (int i2 = 0; i2 < strItem.length; i2++) {
                switch (i2) {
                    case 0:
                        secondNames[i] = strItem[i2];

                        break;
                    case 6:
                        secondLabels[i] =
                                strItem[i2];

                        break;
                    default:
                        secondStats[i][i2 - 1] =
                                Integer.parseInt(strItem[i2]);

                        break;

                }
            }
        }
    }

    /**
     * This section has six stat columns, so the label moves to column 7. For example, the row
     * "name 1 2 3 4 5 6 tag" fills stats 0..5 with 1..6.
     */
    private static void loadThirdSection(String str) {
        String[] rowArray;

        thirdStats = new int[(rowArray = GameUtil.splitString(str.trim(),
                "\r\n")).length - 1][6];
        thirdNames = new String[rowArray.length - 1];
        thirdLabels = new String[rowArray.length - 1];

        for (int i = 0; i < thirdStats.length; i++) {
            String[] strItem = GameUtil.splitString(rowArray[i + 1].trim(), "\t");

            for (int i2 = 0; i2 < strItem.length; i2++) {
                switch (i2) {
                    case 0:
                        thirdNames[i] = strItem[i2];

                        break;
                    case 7:
                        thirdLabels[i] =
                                strItem[i2];

                        break;
                    default:
                        thirdStats[i][i2 - 1] =
                                Integer.parseInt(strItem[i2]);

                        break;

                }
            }
        }
    }

    /**
     * Same layout as the third section: name, six stats, then the label in column 7.
     */
    private static void loadFourthSection(String str) {
        String[] rowArray;

        fourthStats = new int[(rowArray = GameUtil.splitString(str.trim(),
                "\r\n")).length - 1][6];
        fourthNames = new String[rowArray.length - 1];
        fourthLabels = new String[rowArray.length - 1];

        for (int i = 0; i < fourthStats.length; i++) {
            String[] strItem = GameUtil.splitString(rowArray[i + 1].trim(), "\t");

            for (int i2 = 0; i2 < strItem.length; i2++) {
                switch (i2) {
                    case 0:
                        fourthNames[i] = strItem[i2];

                        break;
                    case 7:
                        fourthLabels[i] =
                                strItem[i2];

                        break;
                    default:
                        fourthStats[i][i2 - 1] =
                                Integer.parseInt(strItem[i2]);

                        break;

                }
            }
        }
    }
}
