/*
 * Plays scripts held in a ScriptData. start picks a script index and sets state 1; each update
 * call then runs the command at script.commands[scriptIndex][commandIndex], reading its first one
 * or two ints as arguments. Most commands pass their opcode and arguments to the GridCallback
 * listener and reach script.advance() in the same tick. The others span several ticks: ready,
 * firstFrame or talkPending marks the issuing tick, and later ticks poll a map, screen-effect,
 * dialog or canvas condition before advancing. init must run before load or start, because the
 * ScriptData is only created there.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameCanvas;
import main.MyMid;

public final class ScriptPlayer {
   /**
    * Created once in init and kept after that; holds the loaded flag, the command table, the
    * current script and command indices, and per-script flags.
    */
   private ScriptData script;
   /**
    * Receives visit(opcode, arg0, arg1). For the drag commands (1 and 29 to 32), the third
    * argument is 1 while the drag is still short and 0 on the tick it completes.
    */
   private GridCallback listener;
   /**
    * Static, so it is shared by every ScriptPlayer. It is set when opcode 0 runs, cleared by reset
    * and read through isStarted.
    */
   private static boolean scriptStarted = false;
   /**
    * True on the first tick of a drag command or of command 34. That tick records the starting
    * touch coordinate, and the flag is set back to true when the command completes.
    */
   private boolean firstFrame = true;
   /**
    * Latest touch position, copied at the top of each update so the command handlers can read it.
    */
   private int touchX;
   private int touchY;
   // Script command names, indexed by opcode
   public static final String[] commandNames = new String[]{"start", "move", "jumpup", "jumpdown", "jumpleft", "jumpright", "talk", "action", "end", "gotoxy", "setplayerfocus", "wait", "setfocus", "keypressed", "keyreleased", "attack", "give", "setxy", "mapin", "black", "shake", "lost", "mission", "fillblack", "face", "visible", "opensz", "lockfocus", "gamecg", "moveup", "movedown", "moveleft", "moveright", "mapname", "sysmessage", "talkmessage", "openmagic", "setmagicxy", "setblackbg", "faceall", "actionall", "scrollxy", "flash", "battle", "setdir", "openmenu", "setmission", "visibleall", "choose", "setm2", "mismap", "misxy", "effbg", "setxf", "openplayer", "misaction", "hpmpall", "removemoney", "openware", "story", "dead", "focusaction", "mark", "collopen", "collblock"};
   /**
    * 0 is idle and 1 is running. Only start sets 1 and only reset sets 0.
    */
   private byte state = 0;
   private int startX = 0;
   private int startY = 0;
   /**
    * First-tick flag used by the talk command alone, kept separate from ready.
    */
   private boolean talkPending = true;
   /**
    * First-tick flag for the issue-then-wait commands. While it is true, the next tick issues the
    * command; while it is false, the command is waiting to finish. It goes back to true before
    * advancing, so the following command starts at its issuing step.
    */
   private boolean ready = true;
   /**
    * Tick countdown used only by the wait command (11).
    */
   private int counter = 0;

   /**
    * Because ScriptData is created only when absent, a second init keeps the loaded script and
    * resets just the playback state.
    */
   public final void init() {
      if (this.script == null) {
         this.script = new ScriptData();
      }

      this.reset();
   }

   /**
    * Requires init first, because script stays null until then.
    */
   public final void load(String text) {
      this.script.load(text);
   }

   public final void setListener(GridCallback listener) {
      this.listener = listener;
   }

   public final void paint(Graphics g, int n, int y) {
   }

   // Runs one step of the current script command; the command advances once its effect has finished
   public final void update(int touchX, int touchY) {
      // Until a script is loaded, update does nothing, and the stored touch position is not
      // updated either.
      if (this.script.loaded) {
         this.touchX = touchX;
         this.touchY = touchY;
         // In state 0 every path returns after the hit test, so no command runs until start sets
         // state 1.
         switch(this.state) {
         case 0:
            if (this.script.hitTest(this.touchX, this.touchY) == -1) {
               return;
            }
         default:
            return;
         case 1:
            // A command that breaks reaches script.advance() at the bottom in this same tick. A
            // command that returns stays current and runs again on the next tick.
            switch(this.script.currentCommand()) {
            case 0: {
               String n = "start";
               this.listener.visit(0, 0, 0);
               // Marks the current script index as started in the script's flags array.
               this.script.flags[this.script.scriptIndex] = true;
               scriptStarted = true;
               this.ready = true;
               break;
            }
            case 1:
               if (this.firstFrame) {
                  this.startX = this.touchX;
                  this.firstFrame = false;
                  return;
               }

               // The drag must cover at least |arg0| pixels horizontally, in either direction.
               // With arg0 = -40 and startX = 100, touchX 130 gives 30, so the listener gets 1 and
               // the command keeps running. touchX 60 gives 40, so the listener gets 0 and the
               // command advances.
               if (Math.abs(this.touchX - this.startX) >= Math.abs(this.script.commands[this.script.scriptIndex][this.script.commandIndex][0])) {
                  this.listener.visit(1, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], 0);
                  String next = "进入下一个动作";
                  this.firstFrame = true;
                  break;
               }

               this.listener.visit(1, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], 1);
               return;
            // Opcodes 2 to 5 do nothing here except advance.
            case 2: {
               String n = "jumpup";
               break;
            }
            case 3: {
               String n = "jumpdown";
               break;
            }
            case 4: {
               String n = "jumpleft";
               break;
            }
            case 5: {
               String n = "jumpright";
               break;
            }
            case 6:
               // Talk opens on its first tick and then waits for GameCanvas.canAct(). It advances
               // itself and returns, so the advance at the bottom is not reached as well.
               if (this.talkPending) {
                  this.talkPending = false;
                  this.listener.visit(6, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], 1);
                  return;
               } else if (GameCanvas.canAct()) {
                  GameCanvas.setWaiting();
                  this.script.advance();
                  this.talkPending = true;
                  return;
               } else {
                  return;
               }
            case 7: {
               String n = "action";
               this.listener.visit(7, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], 1);
               break;
            }
            case 8: {
               String n = "end";
               // reset runs before the visit, so the player is already idle and scriptStarted is
               // already false when the listener reacts. The advance at the bottom still runs
               // afterwards.
               this.reset();
               this.listener.visit(8, 0, 0);
               break;
            }
            case 9:
               // Issues the command on the first tick, then polls MapScene.isMoveFinished() on
               // each later tick before advancing.
               if (this.ready) {
                  this.ready = false;
                  this.listener.visit(9, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], this.script.commands[this.script.scriptIndex][this.script.commandIndex][1]);
                  return;
               } else if (MapScene.isMoveFinished()) {
                  this.ready = true;
                  break;
               } else {
                  return;
               }
            case 10:
               if (this.ready) {
                  this.ready = false;
                  this.listener.visit(10, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], 1);
                  return;
               } else if (MapScene.isCameraLocked()) {
                  this.ready = true;
                  break;
               } else {
                  return;
               }
            case 11:
               // The first tick loads counter with arg0, and later ticks test the value before
               // decrementing it. With arg0 = 2, the checks see 2, 1, 0 and then -1, so the
               // command advances on the fifth tick counted from the first.
               if (this.ready) {
                  this.ready = false;
                  this.counter = this.script.commands[this.script.scriptIndex][this.script.commandIndex][0];
                  return;
               } else if (this.counter-- < 0) {
                  this.ready = true;
                  break;
               } else {
                  return;
               }
            case 12:
               new StringBuffer("setfocus: ").append(this.script.commands[this.script.scriptIndex][this.script.commandIndex][0]).toString();
               if (this.ready) {
                  this.ready = false;
                  this.listener.visit(12, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], 1);
                  return;
               } else if (MapScene.isCameraLocked()) {
                  this.ready = true;
                  break;
               } else {
                  return;
               }
            case 13:
               if (this.ready) {
                  this.ready = false;
                  this.listener.visit(13, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], 1);
                  return;
               }

               // For this command and the similar ones below, the second tick advances
               // unconditionally, so the listener's effect gets exactly one tick before the next
               // command.
               this.ready = true;
               break;
            case 14:
               if (this.ready) {
                  this.ready = false;
                  this.listener.visit(14, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], 1);
                  return;
               }

               this.ready = true;
               break;
            case 15:
               // Attack only advances, and the return keeps the bottom advance from running a
               // second time.
               this.script.advance();
               return;
            case 16: {
               String n = "give";
               if (this.ready) {
                  this.ready = false;
                  this.listener.visit(16, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], this.script.commands[this.script.scriptIndex][this.script.commandIndex][1]);
                  return;
               }

               this.ready = true;
               break;
            }
            case 17: {
               String n = "setxy";
               if (this.ready) {
                  this.ready = false;
                  this.listener.visit(17, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], this.script.commands[this.script.scriptIndex][this.script.commandIndex][1]);
                  return;
               }

               this.ready = true;
               break;
            }
            case 18: {
               String n = "mapin";
               // Same order as end: reset, then visit, then advance.
               this.reset();
               this.listener.visit(18, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], 0);
               break;
            }
            case 19:
               if (this.ready) {
                  this.ready = false;
                  // Hands arg0 to ScreenFx.setTransition and then waits until
                  // ScreenFx.isTransitioning() is false.
                  ScreenFx.setTransition(this.script.commands[this.script.scriptIndex][this.script.commandIndex][0]);
                  return;
               } else if (!ScreenFx.isTransitioning()) {
                  this.ready = true;
                  break;
               } else {
                  return;
               }
            case 20: {
               String n = "shake";
               if (this.ready) {
                  this.ready = false;
                  // The same arg0 drives both the vertical and the horizontal shake. The command
                  // advances on the next tick without waiting for the shake to end.
                  ScreenFx.shakeY(this.script.commands[this.script.scriptIndex][this.script.commandIndex][0]);
                  ScreenFx.shakeX(this.script.commands[this.script.scriptIndex][this.script.commandIndex][0]);
                  return;
               }

               this.ready = true;
               break;
            }
            case 21: {
               String n = "lost";
               if (this.ready) {
                  this.ready = false;
                  this.listener.visit(21, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], 1);
                  return;
               }

               this.ready = true;
               break;
            }
            case 22: {
               String n = "mission";
               if (this.ready) {
                  this.ready = false;
                  this.listener.visit(22, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], 1);
                  return;
               }

               this.ready = true;
               break;
            }
            case 23: {
               String n = "fillblack";
               if (this.ready) {
                  this.ready = false;
                  this.listener.visit(23, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], this.script.commands[this.script.scriptIndex][this.script.commandIndex][1]);
                  return;
               }

               this.ready = true;
               break;
            }
            case 24: {
               String n = "face";
               if (this.ready) {
                  this.ready = false;
                  this.listener.visit(24, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], this.script.commands[this.script.scriptIndex][this.script.commandIndex][1]);
                  return;
               }

               this.ready = true;
               break;
            }
            case 25:
               // Commands from here on that break right after their visit finish in a single tick.
               this.listener.visit(25, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], this.script.commands[this.script.scriptIndex][this.script.commandIndex][1]);
               break;
            case 26:
               this.listener.visit(26, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], 1);
               break;
            case 27:
               this.listener.visit(27, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], 1);
               break;
            case 28:
               if (this.ready) {
                  this.ready = false;
                  this.listener.visit(28, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], 0);
                  return;
               } else if (!MyMid.instance.canvas.interlude.isVisible()) {
                  this.ready = true;
                  break;
               } else {
                  return;
               }
            case 29: {
               String n = "moveup";
               if (this.firstFrame) {
                  this.startY = this.touchY;
                  this.firstFrame = false;
                  return;
               }

               // Upward drag is measured as startY - touchY, so movement the other way does not
               // count. With startY 200 and arg0 30, the command finishes once touchY is 170 or
               // less.
               if (this.startY - this.touchY >= this.script.commands[this.script.scriptIndex][this.script.commandIndex][0]) {
                  this.listener.visit(29, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], 0);
                  String next = "进入下一个动作";
                  this.firstFrame = true;
                  break;
               }

               this.listener.visit(29, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], 1);
               return;
            }
            case 30: {
               String n = "movedown";
               if (this.firstFrame) {
                  this.startY = this.touchY;
                  this.firstFrame = false;
                  return;
               }

               // Downward drag, measured as touchY - startY.
               if (this.touchY - this.startY >= this.script.commands[this.script.scriptIndex][this.script.commandIndex][0]) {
                  this.listener.visit(30, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], 0);
                  String next = "进入下一个动作";
                  this.firstFrame = true;
                  break;
               }

               this.listener.visit(30, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], 1);
               return;
            }
            case 31: {
               String n = "moveleft";
               if (this.firstFrame) {
                  this.startX = this.touchX;
                  this.firstFrame = false;
                  return;
               }

               // Leftward drag, measured as startX - touchX.
               if (this.startX - this.touchX >= this.script.commands[this.script.scriptIndex][this.script.commandIndex][0]) {
                  this.listener.visit(31, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], 0);
                  String next = "进入下一个动作";
                  this.firstFrame = true;
                  break;
               }

               this.listener.visit(31, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], 1);
               return;
            }
            case 32: {
               String n = "moveright";
               if (this.firstFrame) {
                  this.startX = this.touchX;
                  this.firstFrame = false;
                  return;
               }

               // Rightward drag, measured as touchX - startX.
               if (this.touchX - this.startX >= this.script.commands[this.script.scriptIndex][this.script.commandIndex][0]) {
                  this.listener.visit(32, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], 0);
                  String next = "进入下一个动作";
                  this.firstFrame = true;
                  break;
               }

               this.listener.visit(32, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], 1);
               return;
            }
            case 33:
               this.listener.visit(33, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], 1);
               break;
            case 34:
               // Reuses firstFrame as its first-tick flag and also records startX. It then waits
               // until DialogUi.getMessageState() returns 0.
               if (this.firstFrame) {
                  this.startX = this.touchX;
                  this.firstFrame = false;
                  this.listener.visit(34, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], 1);
                  return;
               } else if (DialogUi.getMessageState() == 0) {
                  this.firstFrame = true;
                  break;
               } else {
                  return;
               }
            case 35:
               this.script.advance();
               return;
            case 36:
               this.listener.visit(36, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], 1);
               break;
            case 37:
               this.listener.visit(37, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], this.script.commands[this.script.scriptIndex][this.script.commandIndex][1]);
               break;
            // Opcodes 38, 42, 43, 48, 52 and 57 return before the advance below, so the command
            // index does not move and every later tick lands on the same command.
            case 38:
               return;
            case 39:
               this.listener.visit(39, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], this.script.commands[this.script.scriptIndex][this.script.commandIndex][1]);
               break;
            case 40:
               this.listener.visit(40, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], this.script.commands[this.script.scriptIndex][this.script.commandIndex][1]);
               break;
            case 41:
               if (this.ready) {
                  this.ready = false;
                  this.listener.visit(41, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], this.script.commands[this.script.scriptIndex][this.script.commandIndex][1]);
                  return;
               } else if (MapScene.isMoveFinished()) {
                  this.ready = true;
                  break;
               } else {
                  return;
               }
            case 42:
               return;
            case 43:
               return;
            case 44:
               this.listener.visit(44, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], this.script.commands[this.script.scriptIndex][this.script.commandIndex][1]);
               break;
            case 45:
               if (this.ready) {
                  this.ready = false;
                  this.listener.visit(45, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], 0);
                  return;
               } else if (StageScene.state != 3) {
                  StageScene.state = 3;
                  this.ready = true;
                  break;
               } else {
                  return;
               }
            case 46:
               if (this.ready) {
                  this.ready = false;
                  this.listener.visit(46, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], this.script.commands[this.script.scriptIndex][this.script.commandIndex][1]);
                  return;
               }

               this.ready = true;
               break;
            case 47:
               this.listener.visit(47, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], this.script.commands[this.script.scriptIndex][this.script.commandIndex][1]);
               break;
            case 48:
               return;
            case 49:
               this.listener.visit(49, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], this.script.commands[this.script.scriptIndex][this.script.commandIndex][1]);
               break;
            case 50:
               this.listener.visit(50, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], 1);
               break;
            case 51:
               this.listener.visit(51, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], this.script.commands[this.script.scriptIndex][this.script.commandIndex][1]);
               break;
            case 52:
               return;
            case 53:
               this.listener.visit(53, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], this.script.commands[this.script.scriptIndex][this.script.commandIndex][1]);
               break;
            case 54:
               this.listener.visit(54, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], this.script.commands[this.script.scriptIndex][this.script.commandIndex][1]);
               break;
            case 55:
               this.listener.visit(55, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], 0);
               break;
            case 56:
               this.listener.visit(56, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], 0);
               break;
            case 57:
               return;
            case 58:
               this.listener.visit(58, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], this.script.commands[this.script.scriptIndex][this.script.commandIndex][1]);
               break;
            case 59: {
               String n = "story";
               // Same order as end: reset, then visit, then advance.
               this.reset();
               this.listener.visit(59, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], 0);
               break;
            }
            case 60: {
               String n = "dead";
               this.listener.visit(60, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], 0);
               break;
            }
            case 61: {
               String n = "focusaction";
               this.listener.visit(61, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], this.script.commands[this.script.scriptIndex][this.script.commandIndex][1]);
               break;
            }
            case 62: {
               String n = "mark";
               this.listener.visit(62, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], this.script.commands[this.script.scriptIndex][this.script.commandIndex][1]);
               break;
            }
            case 63: {
               String n = "collopen";
               this.listener.visit(63, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], this.script.commands[this.script.scriptIndex][this.script.commandIndex][1]);
               break;
            }
            case 64: {
               String n = "collblock";
               // The last case has no break and flows straight to the advance below.
               this.listener.visit(64, this.script.commands[this.script.scriptIndex][this.script.commandIndex][0], this.script.commands[this.script.scriptIndex][this.script.commandIndex][1]);
            }
            }

            // Opcodes without a case, such as values above 64, also reach this line and are
            // skipped.
            this.script.advance();
         }
      }

   }

   public static boolean isStarted() {
      // Reads the static flag, so the value reflects whichever player last ran opcode 0 or reset.
      return scriptStarted;
   }

   public final void start(int index) {
      // Does nothing until a script is loaded. It leaves ready, firstFrame, talkPending and
      // counter unchanged; only reset restores those.
      if (this.script.loaded) {
         this.script.scriptIndex = index;
         this.script.commandIndex = 0;
         this.state = 1;
      }
   }

   /**
    * Puts the player back to idle; the shared static scriptStarted flag is cleared too.
    */
   private void reset() {
      // Restoring the first-tick flags makes the next command run begin at its issuing step.
      this.firstFrame = true;
      this.startX = 0;
      this.startY = 0;
      this.talkPending = true;
      this.ready = true;
      this.counter = 0;
      this.state = 0;
      scriptStarted = false;
   }
}
