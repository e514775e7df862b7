package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the SMS billing SDK's purchase dialog, which can't be had. It shows the offer with
 * confirm and cancel soft keys; no payment can be made here, so either key shows the screen it
 * came from again and answers unpaid.
 */
public class PurchaseDialog extends Canvas {

    private Display display;

    private Displayable back;

    private String title, description;

    private int price;

    private StateListener listener;

    public PurchaseDialog(MIDlet midlet, Displayable back, String channelId, String productId, String serviceId,
            String featureId, int price, String title, String description, String servicePhone) {
        this.display = Display.getDisplay(midlet);
        this.back = back;
        this.price = price;
        this.title = title;
        this.description = description;
        setFullScreenMode(true);
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xffffff);
        g.drawString(title, 10, 10, Graphics.TOP | Graphics.LEFT);
        g.drawString(description, 10, 40, Graphics.TOP | Graphics.LEFT);
        g.drawString(price + " 元", 10, 70, Graphics.TOP | Graphics.LEFT);
        g.drawString("确定", 2, getHeight() - 2, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("取消", getWidth() - 2, getHeight() - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }

    protected void keyPressed(int keyCode) {
        if (keyCode == -6 || keyCode == -7) {
            display.setCurrent(back);
            if (listener != null) {
                listener.onBuyResult(false);
            }
        }
    }
}
