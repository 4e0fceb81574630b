/*
 * Wraps a list of draft orders in one final public field, set once by the constructor.
 */
package bd.com.tiktok.merchant.events;

import bd.com.tiktok.merchant.models.Order;

import java.util.ArrayList;

public class CreatePickupRequest {
    public final ArrayList<Order> draftOrders;

    public CreatePickupRequest(ArrayList<Order> draftOrders) {
        this.draftOrders = draftOrders;
    }
}
