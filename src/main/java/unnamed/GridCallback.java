package unnamed;

/**
 * Invoked by ScriptPlayer for each script command with the command number and its two arguments.
 */
public interface GridCallback {

    void visit(int command, int arg, int option);
}
