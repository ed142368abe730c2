/*
 * Stores the cart as one string under key "orders" in the private "orders" SharedPreferences file.
 * Orders are joined with this class's SPLITTER, and each order's fields with Order's own
 * separator. Each change reads the whole list, modifies it, and writes the full string back with
 * apply. addOrder merges a product already in the cart by summing counts, except for one fixed
 * product id, which is always appended as a new entry.
 */
package com.quatanor.mar10.Fragments.Cart;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class OrderManagement {
    private static final String SPLITTER = "o___SPLITTER___o";

    public static void addOrder(Order order, Context context) {

        SharedPreferences preferences = context.getSharedPreferences("orders", Context.MODE_PRIVATE);
        ArrayList<Order> orders = getOrders(context);
        boolean Added = false;
        // Orders with this id skip merging, so each add creates a separate cart entry.
        if(order.getProductid()!=38313) {
            for (int i = 0; i < orders.size(); i++) {
                if (orders.get(i).getProductid() == order.getProductid()) {
                    Order ord = orders.get(i);
                    int temp = orders.get(i).getCount();
                    // Counts are summed: an existing 2 plus an added 3 gives 5.
                    ord.setCount(temp + order.getCount());
                    // Order does not override equals, so this removes that exact object. Re-adding
                    // it moves the merged order to the end of the cart.
                    orders.remove(orders.get(i));
                    orders.add(ord);
                    updateOrders(context, orders);
                    Added = true;
                    // the merged order was moved to the end; stop so it is not counted again
                    break;
                }
            }
        }
        // Appends the serialized order, adding the separator only when the stored string is
        // non-empty. An empty store "" becomes "A", and "A" becomes "A", SPLITTER, "B".
        if (!Added) {
            String temp = preferences.getString("orders", "");
            String orderString = "";
            if (!temp.equals(""))
                orderString = orderString + temp + SPLITTER;
            else
                orderString = orderString + temp;
            orderString = orderString + order.getString();

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("orders", orderString);
            editor.apply();
        }


    }

    public static ArrayList<Order> getOrders(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("orders", Context.MODE_PRIVATE);
        String temp = preferences.getString("orders", "");
        ArrayList<Order> list = new ArrayList<>();
        if (!temp.equals("")) {
            // Each piece is one serialized order parsed by Order.getOrder. A malformed piece
            // throws there.
            String[] orders = temp.split(SPLITTER);
            for (int i = 0; i < orders.length; i++) {
                list.add(Order.getOrder(orders[i]));
            }
        }
        return list;
    }

    /**
     * Returns the raw stored string, or "" when the cart is empty.
     */
    public static String getStringOrders(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("orders", Context.MODE_PRIVATE);
        return preferences.getString("orders", "");
    }

    public static void updateOrders(Context context, ArrayList<Order> list) {
        SharedPreferences preferences = context.getSharedPreferences("orders", Context.MODE_PRIVATE);
        String data = "";
        for (Order order : list) {
            data = data + order.getString();
            // Order has no equals override, so this is an identity check against the last element.
            // It leaves out the separator after the final order. An empty list stores "", which
            // getOrders reads as no orders.
            if (!order.equals(list.get(list.size() - 1)))
                data += SPLITTER;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("orders", data);
        editor.apply();
    }

    /**
     * index must be within the current list, or remove throws IndexOutOfBoundsException.
     */
    public static void deleteOrder(int index, Context context) {
        ArrayList<Order> orders = getOrders(context);
        orders.remove(index);
        updateOrders(context, orders);
    }

    /**
     * Writes an empty string, the same value an unused store returns.
     */
    public static void Clear(Context context) {
        OrderManagement.updateOrders(context, new ArrayList<Order>());

    }
}
