package unnamed;

/**
 * Invoked once per grid cell with that cell's position and stored value.
 */
public interface GridCallback {

    void visit(int row, int column, int cellValue);
}
