/*
 * Represents an address made of aria, street and floor plus an integer id. For storage, it
 * converts to and from one string by joining the four values with SPLITTER, in that order.
 * getDisplayString gives a comma-joined form without the id.
 */
package com.quatanor.mar10.Fragments.Profile;

public class Address {

    //address must be written in this way Aria,Street,Floor
    private static final String SPLITTER = "s___SPLITTER___s";
    private int id;
    private String aria, street, floor ;

    public Address(String aria, String street, String floor, int id) {
        this.aria = aria;
        this.street = street;
        this.floor = floor;
        this.id = id;
    }

    public String getString() {
        String st = "";
        st += aria;
        st += SPLITTER;
        st += street;
        st += SPLITTER;
        st += floor;
        st += SPLITTER;
        st += id;

        return st;
    }

    public String getDisplayString() {
        return getAria() + "," + getStreet() + "," + getFloor();
    }

    /**
     * Reverses getString. split takes a regular expression, but SPLITTER has no special
     * characters, so it matches literally; for example, a string built from a, b, 2 and id 7
     * splits into a, b, 2, 7. Fewer than four parts throws ArrayIndexOutOfBoundsException, and a
     * non-numeric last part throws NumberFormatException.
     */
    public static Address getAddress(String st) {
        String array[] = st.split(SPLITTER);
        return new Address(array[0], array[1], array[2], Integer.parseInt(array[3]));
    }

    public void setAria(String aria) {
        this.aria = aria;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getAria() {
        return aria;
    }

    public String getStreet() {
        return street;
    }

    public String getFloor() {
        return floor;
    }

    public int getId() {
        return id;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setId(int id) {
        this.id = id;
    }

}
