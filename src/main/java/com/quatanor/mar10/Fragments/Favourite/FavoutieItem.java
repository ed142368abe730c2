/*
 * Holds one favourite product: its display name, an image location string that FavouriteAdapter
 * hands to Picasso, its category name, and the integer PID that FavouriteAdapter passes to
 * FragmentFavourite to open or remove the product. Each of the four fields has a getter and a
 * setter with no checks.
 */
package com.quatanor.mar10.Fragments.Favourite;

public class FavoutieItem {
    private String ProductName, img, CatName;
    private int PID;


    public FavoutieItem(String productName, String img, String catName, int pid) {
        this.ProductName = productName;
        this.img = img;
        this.CatName = catName;
        this.PID = pid;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getCatName() {
        return CatName;
    }

    public int getPID() {
        return PID;
    }

    public void setPID(int pid) {
        PID = pid;
    }

    public void setCatName(String catName) {
        CatName = catName;
    }

}
