/*
 * Holds one row of order statistics for StatisticsAdapter: a drawable resource id for the icon, a
 * type code string that the adapter matches against "1" to "5", and integer totals for order
 * count, price and delivery price. The getters and setters do no validation, and the adapter
 * displays a delivery price of zero or below as 0.
 */
package com.quatanor.mar10.Fragments.Profile;

public class StatisticsItem {
    private int icon ;
    private String type;
    private int total_count,total_price,delivery_price;

    public StatisticsItem(int icon, String type, int total_count, int total_price, int delivery_price) {
        this.icon = icon;
        this.type = type;
        this.total_count = total_count;
        this.total_price = total_price;
        this.delivery_price = delivery_price;
    }

    public int getIcon() {
        return icon;
    }

    public String getType() {
        return type;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    public void setTotal_price(int total_price) {
        this.total_price = total_price;
    }

    public void setDelivery_price(int delivery_price) {
        this.delivery_price = delivery_price;
    }

    public int getTotal_count() {
        return total_count;
    }

    public int getTotal_price() {
        return total_price;
    }

    public int getDelivery_price() {
        return delivery_price;
    }
}
