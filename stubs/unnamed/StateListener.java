package unnamed;

/**
 * Stand-in for the SMS billing SDK's listener interface, which can't be had: the SDK's dialog
 * tells it whether the purchase was paid.
 */
public interface StateListener {

    void onBuyResult(boolean paid);
}
