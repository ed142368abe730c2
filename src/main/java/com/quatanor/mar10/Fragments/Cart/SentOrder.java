/*
 * Holds one sent order: date, state, type, order number and marioName as strings, a long total
 * price, an int delivery price, and an ID. All values come from the constructor, and the setters
 * overwrite them without checks.
 */
package com.quatanor.mar10.Fragments.Cart;

public class SentOrder {
    private String Date, State,Type,marioName,orderNumber;
    /**
     * The total is a long while the delivery price is an int, so callers must use those types when
     * combining them.
     */
    private long TotalPrice ;
    private int ID,DeliveryPrice;

    /**
     * The parameter order differs from the field declaration order. Callers must pass date,
     * delivery price, total, state, ID, type, order number, then marioName.
     */
    public SentOrder(String Date, int DeliveryPrice, long TotalPrice, String State, int ID, String Type,String orderNumber,String marioName) {
        this.Date = Date;
        this.DeliveryPrice = DeliveryPrice;
        this.TotalPrice = TotalPrice;
        this.State = State;
        this.ID = ID;
        this.Type = Type;
        this.orderNumber=orderNumber;
        this.marioName=marioName;
    }
    public void setID(int ID){
        this.ID=ID;
    }

    public String getDate() {

        return Date;
    }
    public int getID(){
        return ID;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setDate(String date) {
        Date = date;
    }

    public void setDeliveryPrice(int deliveryPrice) {
        DeliveryPrice = deliveryPrice;
    }

    public void setMarioName(String marioName) {
        this.marioName = marioName;
    }

    public String getMarioName() {
        return marioName;
    }

    public void setTotalPrice(long totalPrice) {
        TotalPrice = totalPrice;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public void setState(String state) {
        State = state;
    }

    public int getDeliveryPrice() {
        return DeliveryPrice;
    }

    public long getTotalPrice() {
        return TotalPrice;
    }

    public String getState() {
        return State;
    }


}
