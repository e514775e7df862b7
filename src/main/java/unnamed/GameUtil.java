/*
 * Static helpers for a MIDP game: bounded random ints, point-in-rectangle tests, a 1 to 36
 * direction index with a matching fixed-point step, map and text loading from classpath resources,
 * text wrapping and splitting, and number drawing from ten digit images. angleIndex computes the
 * index that moveByAngle later reads from slot 4 of a projectile array. The two loaders are
 * instance methods that resolve resources through getClass(), and instance holds a ready object
 * for them. The number drawers all overwrite the static numberText, and drawSignedNumber relies on
 * drawNumber leaving it holding the same digits.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil {
    
    public static GameUtil instance = new GameUtil();
    
    /**
     * Shared by randomBelow and randomRange.
     */
    private static Random random = new Random();
    
    /**
     * Scratch text of the number being drawn; each drawing method overwrites it.
     */
    private static String numberText = null;
    
    GameUtil() {
    }
    
    /**
     * The unsigned shift clears the sign bit so the remainder is never negative: the result lies
     * in 0 to bound-1, and a bound of 0 throws ArithmeticException.
     */
    public static int randomBelow(int bound) {
        return (random.nextInt() >>> 1) % bound;
    }
    
    /**
     * The result lies in start to end-1, with end excluded: randomRange(-5, 5) yields -5 through
     * 4. Equal bounds divide by zero and throw.
     */
    public static int randomRange(int start, int end) {
        return (random.nextInt() >>> 1) % (end - start) + start;
    }
    
    /**
     * Edges count as inside on all four sides: for a 10 by 10 rectangle at 0,0, the point 10,10 is
     * inside.
     */
    public static boolean intersects(int px, int py, int rectX, int rectY, int rectW, int rectH) {
        if (py >= rectY && px >= rectX && rectY + rectH >= py && rectX + rectW >= px) {
            return true;
        }
        return false;
    }
    
    /**
     * Direction from point 1 toward point 2 in screen coordinates (y grows downward), as an index
     * 1 to 36 running clockwise: 1 left, 10 up, 19 right, 28 down. Slopes are compared as dy*1000
     * against dx times a threshold, so no division is needed; differences beyond about 187,000
     * overflow the product by 11430. Example: from 0,0 to 10,-5 the upper-right checks first pass
     * at 5000 <= 7000, giving 16.
     */
    public static int angleIndex(int x1, int y1, int x2, int y2) {
        // Near-vertical cases come first: when dy*1000 exceeds |dx|*11430 the answer is straight
        // up or down, which also covers dx = 0.
        if (y1 > y2) {
            if ((y1 - y2) * 1000 > Math.abs(x2 - x1) * 11430)
                return 10;
        } else if (y1 < y2) {
            if ((y2 - y1) * 1000 > Math.abs(x1 - x2) * 11430)
                return 28;
        }
        // Near-horizontal cases come next; with dy = 0 this always fires, so level pairs return 1
        // or 19.
        if (x1 > x2) {
            if (Math.abs(y2 - y1) * 1000 < (x1 - x2) * 87)
                return 1;
        } else if (x1 < x2) {
            if (Math.abs(y2 - y1) * 1000 < (x2 - x1) * 87) {
                return 19;
            }
        }
        // The checks are ordered so the first one satisfied picks the sector; in every quadrant a
        // steeper line gives an index closer to 10 (up) or 28 (down).
        if (y1 > y2) {
            // 上方区域
            if (x1 > x2) {
                // 左侧
                if ((y1 - y2) * 1000 >= (x1 - x2) * 3732)
                    return 9;
                if ((y1 - y2) * 1000 >= (x1 - x2) * 2144)
                    return 8;
                if ((y1 - y2) * 1000 >= (x1 - x2) * 1428)
                    return 7;
                if ((y1 - y2) * 1000 >= (x1 - x2) * 1000)
                    return 6;
                if ((y1 - y2) * 1000 >= (x1 - x2) * 700)
                    return 5;
                if ((y1 - y2) * 1000 >= (x1 - x2) * 466)
                    return 4;
                if ((y1 - y2) * 1000 >= (x1 - x2) * 267)
                    return 3;
                if ((y1 - y2) * 1000 >= (x1 - x2) * 87)
                    return 2;
            } else if (x1 < x2) {
                // 右侧
                if ((y1 - y2) * 1000 <= (x2 - x1) * 267)
                    return 18;
                if ((y1 - y2) * 1000 <= (x2 - x1) * 466)
                    return 17;
                if ((y1 - y2) * 1000 <= (x2 - x1) * 700)
                    return 16;
                if ((y1 - y2) * 1000 <= (x2 - x1) * 1000)
                    return 15;
                if ((y1 - y2) * 1000 <= (x2 - x1) * 1428)
                    return 14;
                if ((y1 - y2) * 1000 <= (x2 - x1) * 2144)
                    return 13;
                if ((y1 - y2) * 1000 <= (x2 - x1) * 3732)//75 度的
                    return 12;
                if ((y1 - y2) * 1000 <= (x2 - x1) * 11430)
                    return 11;
            }
        } else if (y1 < y2) {
            // 下方区域
            if (x1 < x2) {
                // 右侧
                if ((y2 - y1) * 1000 >= (x2 - x1) * 3732)
                    return 27;
                if ((y2 - y1) * 1000 >= (x2 - x1) * 2144)
                    return 26;
                if ((y2 - y1) * 1000 >= (x2 - x1) * 1428)
                    return 25;
                if ((y2 - y1) * 1000 >= (x2 - x1) * 1000)
                    return 24;
                if ((y2 - y1) * 1000 >= (x2 - x1) * 700)
                    return 23;
                if ((y2 - y1) * 1000 >= (x2 - x1) * 466)
                    return 22;
                if ((y2 - y1) * 1000 >= (x2 - x1) * 267)
                    return 21;
                if ((y2 - y1) * 1000 >= (x2 - x1) * 87)
                    return 20;
            } else if (x1 > x2) {
                // 左侧
                if ((y2 - y1) * 1000 <= (x1 - x2) * 267)
                    return 36;
                if ((y2 - y1) * 1000 <= (x1 - x2) * 466)
                    return 35;
                if ((y2 - y1) * 1000 <= (x1 - x2) * 700)
                    return 34;
                if ((y2 - y1) * 1000 <= (x1 - x2) * 1000)
                    return 33;
                if ((y2 - y1) * 1000 <= (x1 - x2) * 1428)
                    return 32;
                if ((y2 - y1) * 1000 <= (x1 - x2) * 2144)
                    return 31;
                if ((y2 - y1) * 1000 <= (x1 - x2) * 3732)
                    return 30;
                if ((y2 - y1) * 1000 <= (x1 - x2) * 11430)
                    return 29;
            }
        }
        // Reached only when both points coincide, barring overflow.
        return 0;
    }
    
    /**
     * Advances a projectile one step in place and returns the same array: slot 0 is x, 1 is y, 2
     * the speed, 3 a step counter, 4 the direction index from angleIndex. Each index maps to a
     * horizontal and a vertical factor per 1000, shared by the four indices mirrored across the
     * axes, and the quadrant picks the signs. Example: index 16 with speed 10 moves x by 8660/1000
     * = 8 and y by -5000/1000 = -5, as integer division truncates.
     */
    public static int[] moveByAngle(int[] projectile) {
        int cosValue = 0;
        int sinValue = 0;
        switch (projectile[4]) {
        case 0:
            System.out.println("錯誤：子彈方向0");
            break;
        case 1:// 向左
        case 19:// 向右
            cosValue = 1000;
            sinValue = 0;
            break;
        case 2:
        case 18:
        case 20:
        case 36:
            cosValue = 984;
            sinValue = 173;
            break;
        case 3:
        case 17:
        case 21:
        case 35:
            cosValue = 939;
            sinValue = 342;
            break;
        case 4:
        case 16:
        case 22:
        case 34:
            cosValue = 866;
            sinValue = 500;
            break;
        case 5:
        case 15:
        case 23:
        case 33:
            cosValue = 766;
            sinValue = 642;
            break;
        case 6:
        case 14:
        case 24:
        case 32:
            cosValue = 642;
            sinValue = 766;
            break;
        case 7:
        case 13:
        case 25:
        case 31:
            cosValue = 500;
            sinValue = 866;
            break;
        case 8:
        case 12:
        case 26:
        case 30:
            cosValue = 342;
            sinValue = 939;
            break;
        case 9:
        case 11:
        case 27:
        case 29:
            cosValue = 173;
            sinValue = 984;
            break;
        case 10:// 上
        case 28:// 下
            cosValue = 0;
            sinValue = 1000;
            break;
        }
        // Ranges follow the clockwise layout: 1-10 move left and up, 11-19 right and up, 20-28
        // right and down, 29-36 left and down; the axis indices have one zero factor.
        if (projectile[4] > 0 && projectile[4] <= 10) {// 左上
            projectile[0] -= cosValue * projectile[2] / 1000;
            projectile[1] -= sinValue * projectile[2] / 1000;
        } else if (projectile[4] > 10 && projectile[4] <= 19) {// 右上
            projectile[0] += cosValue * projectile[2] / 1000;
            projectile[1] -= sinValue * projectile[2] / 1000;
        } else if (projectile[4] > 19 && projectile[4] <= 28) {// 右下
            projectile[0] += cosValue * projectile[2] / 1000;
            projectile[1] += sinValue * projectile[2] / 1000;
        } else if (projectile[4] > 28 && projectile[4] <= 36) {// 左下
            projectile[0] -= cosValue * projectile[2] / 1000;
            projectile[1] += sinValue * projectile[2] / 1000;
        }
        projectile[3]++;
        return projectile;
    }
    
    /**
     * Reads a binary map into [layer][row][column]. The header holds a byte with the number of
     * short-valued layers, then width and height bytes, then two bytes that are skipped. Each
     * layer follows row by row: big-endian shorts for the first layers and one signed byte per
     * cell for the final two, which the header count leaves out. On any read error, a missing
     * resource included, the trace is printed and the result is null if the array was never
     * allocated, otherwise a partly filled array.
     */
    public final short[][][] loadMap(String fileName) {
        short[][][] mapArray = null;
        InputStream inputStream = this.getClass().getResourceAsStream(fileName);
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        try {
            // Plus 2 for the two byte layers stored after the short layers; each dimension comes
            // from one signed byte.
            byte layerCount = (byte) (dataInputStream.readByte() + 2);
            byte width = dataInputStream.readByte();
            byte height = dataInputStream.readByte();
            mapArray = new short[layerCount][height][width];
            // These two header bytes are read only to skip them.
            dataInputStream.readByte();
            dataInputStream.readByte();
            for (int i = 0; i < layerCount; i++) {
                for (int j = 0; j < height; j++) {
                    for (int k = 0; k < width; k++) {
                        if (i < layerCount - 2) {
                            mapArray[i][j][k] = dataInputStream.readShort();
                        } else {
                            mapArray[i][j][k] = dataInputStream.readByte();
                        }
                    }
                }
            }
        } catch (final Exception localException) {
            localException.printStackTrace();
            System.out.println("地图读取错误位置1");
        }
        // Closing runs even after a read error; when the resource is missing the close throws as
        // well and is only logged.
        try {
            inputStream.close();
            dataInputStream.close();
        } catch (Exception e) {
            System.out.println("地图数据关闭错误");
        }
        return mapArray;
    }

    /**
     * Whole text of a classpath resource, decoded as UTF-8 with its line breaks kept; null when
     * the resource is missing or can't be read.
     */
    public final String readText(String fileName) {
        InputStream inputStream = this.getClass().getResourceAsStream(fileName);
        if (inputStream == null) {
            return null;
        }
        try {
            // All bytes are gathered before decoding, so a multi-byte UTF-8 character split across
            // two 1024-byte reads still decodes whole.
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = inputStream.read(buffer)) > 0;) {
                bytes.write(buffer, 0, n);
            }
            inputStream.close();
            return new String(bytes.toByteArray(), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Breaks text at each lineBreak character, which is dropped, and wherever the line would grow
     * too wide: before a character is appended, the width of the line so far plus one '国' glyph as
     * reserve is checked against maxWidth. Example: glyph width 12, maxWidth 40, all characters 12
     * wide: 12, 24 and 36 pass, the fourth gives 48 and starts a new line, so lines hold three
     * characters. Consecutive breaks yield empty lines, a trailing break adds none, and empty text
     * gives an empty array.
     */
    public static String[] wrapText(Font font, String text, char lineBreak, int maxWidth) {
        int spaceWidth = font.charWidth('国');
        Vector lines = new Vector();
        StringBuffer lineBuffer = new StringBuffer();
        for (int i = 0, lastBreak = 0; i < text.length(); i++) {
            if (text.charAt(i) == lineBreak) {
                lines.addElement(lineBuffer.toString());
                lineBuffer.delete(0, lineBuffer.length());
                lastBreak = i + 1;
            } else {
                // lastBreak marks where the current line starts in text, so the measured substring
                // is exactly the characters already in lineBuffer.
                if (font.substringWidth(text, lastBreak, i - lastBreak) + spaceWidth > maxWidth) {
                    lines.addElement(lineBuffer.toString());
                    lastBreak = i;
                    lineBuffer.delete(0, lineBuffer.length());
                }
                lineBuffer.append(text.charAt(i));
            }
        }
        if (lineBuffer.length() != 0) {
            lines.addElement(lineBuffer.toString());
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
    
    /**
     * Splits on each occurrence of the whole delimiter string, resuming the search after it; parts
     * are not trimmed and empty parts are kept: "a,,b" on "," gives a, an empty part, then b.
     */
    public static String[] splitString(String text, String delimiter) {
        Vector result = new Vector();
        int start = 0;
        int index = text.indexOf(delimiter);
        while (index < text.length() && index != -1) {
            String part = text.substring(start, index);
            result.addElement(part);
            start = index + delimiter.length();
            index = text.indexOf(delimiter, index + delimiter.length());
        }
        // The rest after the last delimiter is always added, so an empty string gives one empty
        // part.
        result.addElement(text.substring(start));
        
        String[] parts = new String[result.size()];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = (String) result.elementAt(i);
        }
        
        return parts;
    }
    
    /**
     * alignLeft=true draws left-to-right from x (anchor 20); false lays the digits out
     * backwards so the last digit's right edge is at x (anchor 24). Negative numbers are not
     * supported, since '-' is not a digit.
     */
    public static void drawNumber(Graphics g, Image[] digits, int number, int x, int y, boolean alignLeft) {
        numberText = String.valueOf(number);
        if (alignLeft) {
            int digitWidth = digits[0].getWidth();
            for (int i = 0; i < numberText.length(); i++) {
                // Subtracting 48, the code of '0', turns each character into its index in digits,
                // so digits holds the ten images in order 0 to 9.
                int digit = numberText.charAt(i) - 48;
                g.drawImage(digits[digit], x + i * digitWidth, y, 20);
            }
        } else {
            // k stays at the last position, so k - j is how many digits sit right of digit j.
            // Example: 305 at x = 100 with 8-pixel digits puts the right edges of 5, 0 and 3 at
            // 100, 92 and 84.
            int j = numberText.length() - 1;
            int k = numberText.length() - 1;
            int digitWidth = digits[0].getWidth();
            while (j >= 0) {
                int digit = numberText.charAt(j) - 48;
                g.drawImage(digits[digit], x - (k - j) * digitWidth, y, 24);
                j--;
            }
        }
    }
    
    /**
     * Draws the magnitude centered on x, dropping any sign, with the icon's right edge at the
     * digits' left edge and vertically centered on them (anchor 10 is VCENTER plus RIGHT).
     * Example: three 8-pixel digits give a half-width of 12, so the digits start at x - 12.
     */
    public static void drawNumberWithIcon(Graphics g, Image[] digits, Image icon, int number, int x, int y) {
        numberText = String.valueOf(Math.abs(number));
        int totalWidth = digits[0].getWidth() * numberText.length() / 2;
        if (icon != null) {
            g.drawImage(icon, x - totalWidth, y + digits[0].getHeight() / 2, 10);
        }
        
        int digitWidth = digits[0].getWidth();
        for (int i = 0; i < numberText.length(); i++) {
            int digit = numberText.charAt(i) - 48;
            g.drawImage(digits[digit], x + i * digitWidth - totalWidth, y, 20);
        }
    }
    
    /**
     * Left-pads with zeros to maxDigits and centers a maxDigits-wide run on x: 7 with maxDigits 3
     * draws 007 starting at x - 12 for 8-pixel digits. Longer numbers are not cut and run past the
     * right end of that run.
     */
    public static void drawPaddedNumber(Graphics g, Image[] digits, int number, int maxDigits, int x, int y) {
        numberText = String.valueOf(number);
        if (numberText.length() < maxDigits) {
            int zerosNeeded = maxDigits - numberText.length();
            for (int i = 0; i < zerosNeeded; i++) {
                numberText = new StringBuffer("0").append(numberText).toString();
            }
        }
        
        int totalWidth = digits[0].getWidth() * maxDigits / 2;
        int digitWidth = digits[0].getWidth();
        for (int i = 0; i < numberText.length(); i++) {
            int digit = numberText.charAt(i) - 48;
            g.drawImage(digits[digit], x + i * digitWidth - totalWidth, y, 20);
        }
    }
    
    /**
     * Lays out a score around centerX: the left score right-aligned up to the separator's left
     * edge, the right score left-aligned from its right edge, and the separator centered between
     * them (anchor 17 is TOP plus HCENTER).
     */
    public static void drawScore(Graphics g, Image[] digits, Image separator, int leftScore, int rightScore, int centerX, int y) {
        drawNumber(g, digits, leftScore, centerX - separator.getWidth() / 2, y, false);
        drawNumber(g, digits, rightScore, centerX + separator.getWidth() / 2, y, true);
        g.drawImage(separator, centerX, y, 17);
    }
    
    /**
     * Draws the magnitude left-aligned at x, then the sign image, whatever the number's sign.
     */
    public static void drawSignedNumber(Graphics g, Image[] digits, Image sign, int number, int x, int y, int unused, boolean alignRight) {
        if (number < 0) {
            numberText = String.valueOf(-number);
        } else {
            numberText = String.valueOf(number);
        }
        
        if (number < 0) {
            number = -number;
        }
        
        drawNumber(g, digits, number, x, y, true);
        // The sign's offset is the digit count times the sign image's own width.
        g.drawImage(sign, x + numberText.length() * sign.getWidth(), y, 20);
    }
    
    /**
     * Reads the current date through the default Calendar: field 0 gives the year, 1 the month as
     * 1 to 12 (Calendar.MONTH counts from 0, hence the +1), and 2 the day of the month; any other
     * field gives 0.
     */
    public static int getDateField(int field) {
        Date currentDate = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        
        int result = 0;
        switch (field) {
            case 0:
                result = calendar.get(1);
                break;
            case 1:
                result = calendar.get(2) + 1;
                break;
            case 2:
                result = calendar.get(5);
                break;
        }
        
        return result;
    }
}
