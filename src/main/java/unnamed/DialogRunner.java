/*
 * Runs scripted dialogs as a three-state machine driven by repeated update calls: idle (0) polls
 * the loaded script for a trigger at the last touch point, running (1) advances the text box line
 * by line, and ending (2) waits out a cooldown before returning to idle. init must run before
 * loadScript or startDialog, because it creates the box and script objects they call. Starting a
 * dialog pauses the canvas scene and finishing the last line resumes it, while the flags array
 * records which dialogs may not be started from a touch again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.MyMid;

/* 对话执行器
 */
public final class DialogRunner {
    /**
     * Counts update calls in state 2; it climbs from 0 to 100 and is reset on the following call,
     * so the cooldown lasts 101 updates.
     */
    private byte waitCounter = 0; //对话结束等待计数器

    /**
     * 对话组件状态
     * 0:空闲
     * 1:执行对话
     * 2:结束对话,等待结束标记
     */
    private byte state = 0;
    private DialogBox    view; //视图
    private Dialogue     script; //对话数据

    private int dialogID; //当前对话ID
    private int lineID; //当前数据行ID
    private int[] dialogInfo; //对话数据
    private short[] boxLayout; //文本框-正文属性
    private String text; //正文
    //触控触发
    private int touchX = 0; //当前触屏坐标
    private int touchY = 0;

    //触发开始指定事件
    private int triggerIndex = 0;
    private int choiceCursor = 0; //找到的触发点索引

    /**
     * One slot per dialog ID: 0 lets the idle branch start that dialog, -1 marks a one-shot dialog
     * that has already run, so IDs must stay below 9999.
     */
    private byte[] flags = new byte[9999]; //代替指令功能，标识对话状态
    private int flagCursor = 0; //当前对话索引

    public DialogRunner() {
        clearFlags();
    }

    /**
     * 初始化
     */
    public final void init() {
        // Each object is created only once, so calling init again keeps the script that is already
        // loaded.
        if (view == null) {
            view = new DialogBox();
        }
        if (script == null) {
            script = new Dialogue();
        }
    }

    /**
     * 选择指定对话脚本
     * @param data 对话脚本名
     */
    public final void loadScript(String data) {
        script.load(data);
    }

    /**
     * 设置触屏坐标
     * @param x 
     * @param y 
     */
    public final void setTouchPoint(int x, int y) {
        this.touchX = x;
        this.touchY = y;
    }

    /**
     * 开始对话
     * @param dialogID 对话ID
     */
    public final void startDialog(int dialogID) {
        beginDialog(dialogID);
    }

    /**
     * 初始化对话数据
     * @param dialogID 对话ID
     */
    private void beginDialog(int dialogID) {
        new StringBuffer("执行对话: ").append(dialogID).toString();
        // The scene stays paused until update reaches the end of the last line and calls
        // resumeScene.
        MyMid.instance.canvas.pauseScene();
        state = 1;
        this.dialogID = dialogID;
        dialogInfo = script.getInfo(this.dialogID);
        // Loads the first line's text and its style row; slot 2 of that row names the next line,
        // which update follows later.
        lineID = script.getFirstLine(this.dialogID); //获取当前对话首行正文ID
        text = script.getLine(lineID); //获取当前角色正文
        boxLayout = script.getStyle(lineID); //获取当前对话格式
        //设置对话框
        view.setText(DialogBox.FONT, text,
                     boxLayout[1], boxLayout[3],
                     0, 183,
                     320, 57);
    }

    /**
     * 改变文本框状态
     * @param keyCode 代替按键切换文本框状态
     */
    public final void setBoxMode(int keyCode) {
        view.onKey(keyCode);
    }

    /**
     * 按条件显示对话框
     * @param g
     */
    public final void paint(Graphics g) {
        // Nothing is drawn while idle, but in state 2 the box is still painted until the cooldown
        // ends.
        if (state == 0){
            return;
        }
        if (script.active) {
            view.paint(g);
        }
    }

    /**
     * 循环检测触发条件
     * 读取对话文件，根据触发条件执行相应的对话ID
     * 对话文件格式：对话ID|正文ID|行数|初始对话标记|起始x|起始y|终点x|终点y|是否可触发
     */
    public final void update() {
        switch (state) {
            case 0: {//空闲
                if (script.active) {
                    // Returns -1 when no trigger area covers the touch point; any other result
                    // serves both as the flag slot and as the dialog ID to start.
                    triggerIndex = script.findTrigger(touchX, touchY); //寻找触发
                    switch (triggerIndex) {//没有找到合适的触发点
                        case -1:
                            return;
                        default: { //找到了相应的数据行
                            flagCursor = 0 + triggerIndex;
                            // Only a slot that is still 0 starts the dialog; a slot set to -1 when
                            // a one-shot dialog ended is skipped.
                            switch (flags[flagCursor]) {
                                case 0: {//未执行
                                    beginDialog(script.findTrigger(touchX, touchY)); //开始对应的新对话
                                    break;
                                }
                                default:
                                    break;
                            }
                            break;
                        }
                    }
                }
                break;
            }
            case 1: {//执行对话
                if (script.active) {
                    //根据script获取的数据，运行对话
                    view.update(3);
                    // Box state 5 is taken as the current line being finished; in any other state
                    // the box just keeps updating.
                    switch (view.getState()) {
                        case 5: //对话结束后状态循环
                            switch (boxLayout[2]) {
                                case -1: //指定下一个正文ID，-1表示结束
                                    String message = "结束运行";
                                    //每一段对话的初起数据
                                    switch (dialogInfo[8]) {
                                        case 0: //设置是否可再次触发
                                            // A dialog whose field 8 is 0 marks its flag slot
                                            // (its dialog ID, the row the idle branch checks) as
                                            // -1, so the idle branch never starts it from a touch
                                            // again; any nonzero value leaves it re-triggerable.
                                            flags[0 + dialogID] = -1;
                                            break;
                                    }
                                    MyMid.instance.canvas.resumeScene();
                                    state = 2;
                                    break;

                                default: //继续文本
                                    lineID = (boxLayout[2]); //拿到下一段正文的line数据
                                    text = (script.getLine(lineID)); //获取当前角色正文
                                    boxLayout = (script.getStyle(lineID)); //获取当前对话格式
                                    // Uses the same fixed geometry as beginDialog, so every line
                                    // appears in the same box.
                                    view.setText(DialogBox.FONT, //设置正文到正文框
                                                 text,
                                                 boxLayout[1],
                                                 boxLayout[3],
                                                 0, 183, 320, 57);
                                    break;
                            }
                            break;
                    }
                }
                break;
            }
            case 2: { //结束对话,等待结束标志
                if (waitCounter < 100) {
                    waitCounter++;
                } else {
                    waitCounter = 0;
                    state = 0; //回到空闲状态
                }
                break;
            }
        }
    }

    public final boolean isIdle() {
        // True in both state 0 and state 2, so only a dialog that is still running counts as busy.
        if (state != 1) {
            return true;
        }
        return false;
    }

    private void clearFlags() {
        // Sets every slot to 0, making all dialogs triggerable.
        for (int i = 0; i < flags.length; i++) {
            flags[i] = (byte) 0;
        }
    }
}
