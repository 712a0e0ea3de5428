/*
 * Two fixed instances, compared by identity, name a cell fill order.
 */
package app.layout;

public class FillOrder {
    public static FillOrder DOWN_THEN_RIGHT = new FillOrder();
    public static FillOrder RIGHT_THEN_DOWN = new FillOrder();

    private FillOrder() {
    }
}
