/*
 * Maps an order status string to a colour from the app resources; OrderAdapter uses it to tint
 * each order card. Eight status strings each map to a named colour resource.
 */
package bd.com.tiktok.merchant.common;

import android.content.Context;

import bd.com.tiktok.merchant.R;

public class TikTok {

    public static int getStatusColor(String status, Context ctx) {

        int status_color;
        // A switch on a String compares with equals, so the match is case-sensitive and Delivered
        // falls to the default; a null status throws NullPointerException.
        switch (status) {
            case "requested":
                status_color = ctx.getResources().getColor(R.color.statusRequested);
                break;
            case "scheduled":
                status_color = ctx.getResources().getColor(R.color.statusScheduled);
                break;
            case "cancelled":
                status_color = ctx.getResources().getColor(R.color.statusCancelled);
                break;
            case "picked_up":
                status_color = ctx.getResources().getColor(R.color.statusPickUp);
                break;
            case "on_store":
                status_color = ctx.getResources().getColor(R.color.statusInStore);
                break;
            case "in_transit":
                status_color = ctx.getResources().getColor(R.color.statusInTransit);
                break;
            case "delivered":
                status_color = ctx.getResources().getColor(R.color.statusDelivered);
                break;
            case "returned":
                status_color = ctx.getResources().getColor(R.color.statusReturned);
                break;
            // Any status not listed gets the same colour as requested.
            default:
                status_color = ctx.getResources().getColor(R.color.statusRequested);
        }

        return status_color;
    }
}
