/*
 * Wraps MIDP Image.createImage for a resource path: on an IOException it prints the path and stack
 * trace and returns null.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageLoader {

    public static Image createImage(String fileName) {
        Image image = null;
        try {
            image = Image.createImage(fileName);
        } catch (IOException e) {
            System.out.println(new StringBuffer(String.valueOf(fileName)).append("错误,附图失败").toString());
            e.printStackTrace();
        }
        return image;
    }
}
