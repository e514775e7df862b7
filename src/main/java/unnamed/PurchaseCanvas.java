/*
 * Shows an activation screen and a three-entry shop on a full-screen canvas, opens a
 * PurchaseDialog for the chosen item, and applies the outcome when the dialog calls back through
 * onBuyResult. setScreen chooses the screen (screenId) and shop page (subState) and loads their
 * images. keyPressed moves between list, detail and dialog, and paint draws from the same static
 * state. The activation flag bought is stored as one boolean in record 1 of the "ch_sms" record
 * store: the constructor creates it on first run, onBuyResult writes it and loadPurchased reads
 * it. A background thread repaints continuously.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import main.MyMid;

public final class PurchaseCanvas extends Canvas implements StateListener, Runnable {

    /**
     * Static, so every instance shares the activation flag and it can be read without an instance;
     * loadPurchased fills it from storage and a successful activation sets it.
     */
    public static boolean bought = false;
    /**
     * Shop page: 0 is the three-entry list, 1 is the detail page for selectedIndex. It is only
     * consulted while screenId is 1.
     */
    private static int subState;
    /**
     * 0:激活界面<br>
     * 1:商店界面<br>
     */
    private static int screenId = -1, selectedIndex;
    //商店菜单中背景图片。
    private Image backgroundImage, shopMenuImage, listImages[], iconImage, titleImage;
    /**
     * 激活的图片
     */
    private Image activateImage;
    /**
     * 激活码句柄
     */
    private String channelId = "117", productId = "002", serviceId = "00", featureId = "000", servicePhone = "000-00000000";
    /**
     * showItemDialog overwrites goldPrice for each item (4 for activation, 2 for the others)
     * before handing it to PurchaseDialog. itemType remembers which item the open dialog is for,
     * so onBuyResult knows what to grant.
     */
    private int goldPrice = 4, itemType;
    //弹窗的标题
    private String itemTitle = "【道具名称或产品名称】", itemDesc = "*******************(这里由cp来填写道具或者激活说明)。";
    /**
     * A new dialog replaces this one on every purchase request.
     */
    private PurchaseDialog dialog;

    public PurchaseCanvas() {
        RecordStore rs = null;
        try {
            // Opening with create set to false fails when the store does not exist yet, which is
            // how a first run is detected and routed to the catch block.
            rs = RecordStore.openRecordStore("ch_sms", false);
        } catch (Exception e) {
            try {
                // The first record added to a new record store gets ID 1, which is the ID that
                // onBuyResult overwrites and loadPurchased reads.
                rs = RecordStore.openRecordStore("ch_sms", true);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                // Seeds the record with the current flag, which is false unless loadPurchased or a
                // purchase already set it.
                dos.writeBoolean(bought);
                byte b[] = baos.toByteArray();
                //创建记录
                rs.addRecord(b, 0, b.length);
                baos.close();
                dos.close();
                System.out.println("没有物品一览记录 创建新纪录完毕");
            } catch (Exception e1) {
                System.out.println("创建新存档物品一览出错");
            }
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
                System.out.println("关闭创建新RecordStore存档物品一览出错");
            }
        }
        this.setFullScreenMode(true);
        // Starts the endless repaint loop in run, so the screen follows state changes without
        // explicit repaint calls.
        new Thread(this).start();
    }

    /**
     * PurchaseDialog calls this with the outcome, and its meaning depends on itemType from the
     * last showItemDialog call. Every handled type returns to screen 0, and nothing is granted on
     * failure.
     */
    public final void onBuyResult(boolean b) {
        switch (itemType) {
            case 0://激活
                if (b) {
                    // Set in memory first, so paint and keyPressed see the activation even if the
                    // save below fails.
                    PurchaseCanvas.bought = true;
                    RecordStore rs = null;
                    try {
                        rs = RecordStore.openRecordStore("ch_sms", false);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        DataOutputStream dos = new DataOutputStream(baos);
                        dos.writeBoolean(bought);
                        byte b1[] = baos.toByteArray();
                        // Overwrites record 1 in place, so the store keeps a single boolean
                        // record.
                        rs.setRecord(1, b1, 0, b1.length);
                        baos.close();
                        dos.close();
                    } catch (Exception e) {
                        System.out.println("存储中出错");
                    } finally {
                        try {
                            rs.closeRecordStore();
                        } catch (Exception e) {
                            System.out.println("存储中关闭RecordStore出错");
                        }
                    }
                    MyMid.instance.showScreen((byte) 0);
                    // A failed activation calls the loading screen with different arguments, the
                    // same ones used when the activation screen is left without buying.
                    LoadingScreen.enter(2, 29);
                    System.out.println("购买成功");
                } else {
                    MyMid.instance.showScreen((byte) 0);
                    LoadingScreen.enter(1, -1);
                    System.out.println("购买失败");
                }

                break;

            case 1://始皇宝藏
                if (b) {
                    ItemBag.addGold(10000);
                    MyMid.instance.showScreen((byte) 0);
                    System.out.println("购买成功");
                } else {
                    MyMid.instance.showScreen((byte) 0);
                    System.out.println("购买失败");
                }

                break;

            case 2://上古神装
                if (b) {
                    MyMid.instance.canvas.itemBag.addByType(1, 10, 1);//轩辕神剑
                    MyMid.instance.canvas.itemBag.addByType(2, 5, 1);//追日靴
                    MyMid.instance.canvas.itemBag.addByType(3, 15, 1);//女娲石
                    MyMid.instance.showScreen((byte) 0);
                    System.out.println("购买成功");
                } else {
                    MyMid.instance.showScreen((byte) 0);
                    System.out.println("购买失败");
                }

                break;
            case 3://大礼包
                if (b) {
                    // The third arguments agree with the counts in the item description (8, 18,
                    // 18).
                    MyMid.instance.canvas.itemBag.addByType(0, 7, 8);//印绶
                    MyMid.instance.canvas.itemBag.addByType(0, 1, 18);//行军药
                    MyMid.instance.canvas.itemBag.addByType(0, 3, 18);//青梅酒
                    MyMid.instance.showScreen((byte) 0);
                    System.out.println("购买成功");
                } else {
                    MyMid.instance.showScreen((byte) 0);
                    System.out.println("购买失败");
                }

                break;
        }
    }

    /**
     * Fills the dialog text and price for item 0 (activation) or items 1 to 3 (shop entries),
     * records itemType for onBuyResult, then builds a PurchaseDialog with this canvas as listener.
     * Any other value keeps the previous text and price.
     */
    private void showItemDialog(int itemType) {
        this.itemType = itemType;
        switch (itemType) {
            case 0://激活
                goldPrice = 4;
                itemTitle = "激活正版";
                itemDesc = "激活后可以继续进行游戏，体验完整楚汉战争，成就宏图霸业。";
                break;
            case 1://始皇宝藏
                goldPrice = 2;
                itemTitle = "始皇宝藏";
                itemDesc = "立即获得10000金元宝，成为您建功立业的基础保障！";
                break;
            case 2://上古神装
                goldPrice = 2;
                itemTitle = "上古神装";
                itemDesc = "立即获得轩辕神剑，追日靴以及女娲石三件上古神器。为您的雄图霸业保驾护航。";
                break;
            case 3://大礼包
                goldPrice = 2;
                itemTitle = "大礼包";
                itemDesc = "立即获得8个印绶，18个行军药，18个青梅酒。可以在征战途中确保您的生命安全。";
                break;
        }
        dialog = new PurchaseDialog(MyMid.instance, MyMid.instance.menu, channelId, productId, serviceId, featureId, goldPrice, itemTitle, itemDesc, servicePhone);
        dialog.setListener(this);
        // Making the dialog current takes the display from this canvas; control returns through
        // onBuyResult.
        Display.getDisplay(MyMid.instance).setCurrent(dialog);
    }

    /**
     * Stores the screen. For the shop it resets the selection to the first entry, uses pendState
     * as the starting page and loads images only if they are not loaded. Each call starts another
     * repaint thread.
     */
    public final void setScreen(int state, int pendState, int extra) {
        screenId = state;
        switch (screenId) {
            case 0:
                // The image is kept across visits until keyPressed drops it on leaving, so it
                // reloads only after that.
                if (activateImage == null) {
                    try {
                        activateImage = Image.createImage("/sms/jihuo.png");
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                subState = pendState;
                // 初始化商店
                selectedIndex = 0;
                // backgroundImage alone guards the whole set, which works because the shop exit in
                // keyPressed clears all three together.
                if (backgroundImage == null) {
                    try {
                        backgroundImage = Image.createImage("/sms/bg.png");
                        shopMenuImage = Image.createImage("/sms/shop_menu.png");
                        listImages = new Image[3];
                        for (int i = 0; i < 3; i++) {
                            listImages[i] = Image.createImage("/sms/list_" + i + ".png");
                        }
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
                }
                // Opening straight on the detail page loads entry 0's images, because
                // selectedIndex was just reset.
                if (subState == 1) {
                    iconImage = ImageLoader.createImage("/sms/icon_" + selectedIndex + ".png");
                    titleImage = ImageLoader.createImage("/sms/str_" + selectedIndex + ".png");
                }
                break;
        }
        Thread th = new Thread(this);
        th.start();
    }

    public final void keyPressed(int keyCode) {
        switch (screenId) {
            case 0:
                switch (keyCode) {
                    // Asks to buy activation, item 0.
                    case -6:
                        showItemDialog(0);

                        break;
                    case -7:
                        MyMid.instance.showScreen((byte) 0);
                        // Leaving without activating makes the same loading screen call as a
                        // failed activation.
                        if (!bought) {
                            LoadingScreen.enter(1, -1);
                        }
                        activateImage = null;
                        break;
                }

                break;

            case 1:
                switch (subState) {
                    // 列表界面..
                    case 0:
                        switch (keyCode) {
                            // 向下选择..
                            case 98:
                            case -2:
                                // Selection wraps around: down on entry 2 goes to 0, and up on
                                // entry 0 goes to 2.
                                if (++selectedIndex > 2) {
                                    selectedIndex = 0;
                                }
                                break;
                            // 向上选择..
                            case 116:
                            case -1:
                                if (--selectedIndex < 0) {
                                    selectedIndex = 2;
                                }
                                break;
                            // 详细.
                            case 103:
                            case -5:
                            case -6:
                                // Detail images are named by index; for example, selectedIndex 1
                                // loads /sms/icon_1.png and /sms/str_1.png.
                                iconImage = ImageLoader.createImage("/sms/icon_" + selectedIndex + ".png");
                                titleImage = ImageLoader.createImage("/sms/str_" + selectedIndex + ".png");
                                subState = 1;
                                break;
                            // 返回游戏主界面
                            case -7:
                                System.out.println("退出到游戏");
                                //返回游戏
                                MyMid.instance.showScreen((byte) 0);
                                // Clearing these makes the next setScreen(1) reload them, since it
                                // checks backgroundImage.
                                backgroundImage = null;
                                shopMenuImage = null;
                                listImages = null;
                                break;
                        }
                        break;
                    case 1:
                        switch (keyCode) {
                            case 103:
                            case -5:
                            case -6:
                                // Shop entries map to the item type one higher, because type 0 is
                                // activation: entry 0 becomes type 1 and entry 2 becomes type 3.
                                showItemDialog(selectedIndex + 1);
                                break;
                            case -7:
                                subState = 0;
                                // With the icon cleared, paint skips the detail page until new
                                // images are loaded.
                                iconImage = null;
                                titleImage = null;
                                break;
                        }
                        break;
                }
        }
    }

    /**
     * Draws only the current screenId; with the initial value of -1 nothing is drawn.
     */
    public final void paint(Graphics g) {
        switch (screenId) {

            case 0://激活界面
                // Once activated, the activation screen hands back to screen 0 instead of drawing,
                // which also covers the frame right after a successful purchase.
                if (bought) {
                    MyMid.instance.showScreen((byte) 0);
                    return;
                }
                if (activateImage == null) {
                    return;
                }
                // Anchor 0 is treated as top-left, so the image starts at the canvas corner.
                g.drawImage(activateImage, 0, 0, 0);
                break;

            case 1://商店界面
                if (backgroundImage == null) {
                    return;
                }
                g.drawImage(backgroundImage, 0, 0, 0);
                switch (subState) {
                    case 0:
                        // Anchor 17 is TOP|HCENTER, which centers each image horizontally on x =
                        // 160.
                        g.drawImage(shopMenuImage, 160, 46, 17);
                        for (int i = 0; i < 3; i++) {
                            if (i == selectedIndex) {
                                g.setColor(0x9C4545);
                                // Draws a highlight the same size as the selected entry's image.
                                // Entries sit at y = 110, 140 and 170, and an 80-wide image gives
                                // a bar from x = 120 to 200.
                                g.fillRect(160 - listImages[i].getWidth() / 2, 110 + i * 30, listImages[i].getWidth(), listImages[i].getHeight());
                            }
                            g.drawImage(listImages[i], 160, 110 + i * 30, 17);
                        }
                        DialogUi.paintVerticalArrows(g, 160, 150, 90);
                        break;
                    case 1:
                        if (iconImage == null) {
                            return;
                        }
                        g.drawImage(iconImage, 160, 50, 17);
                        // Anchor 33 is BOTTOM|HCENTER, so the title's bottom edge sits at y = 237.
                        g.drawImage(titleImage, 160, 237, 33);
                        break;
                }
                break;
        }
    }

    /**
     * Reads the boolean from record 1 into bought. On any failure, such as a missing store or
     * record, bought keeps its current value.
     */
    public static void loadPurchased() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("ch_sms", false);
            byte b[] = rs.getRecord(1);
            System.out.println("b.length:    " + b.length);
            ByteArrayInputStream bais = new ByteArrayInputStream(b);
            DataInputStream dis = new DataInputStream(bais);
            bought = dis.readBoolean();
            bais.close();
            dis.close();
        } catch (Exception e) {
            System.out.println("读取出错ReadSC");
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
                System.out.println("读取中关闭RecordStore出错");
            }
        }
    }

    /**
     * Repaints about every 30 ms without end. paint reads the static state, so key handlers and
     * callbacks need not request repaints.
     */
    public final void run() {
        while (true) {
            repaint();
            try {
                Thread.sleep(30);
            } catch(InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
