/*
 * Holds one search result: id, name, category name, image location and an integer price.
 * SearchListAdapter reads these to fill a row.
 */
package com.quatanor.mar10.Activities.Search;

public class Searchitem {

    /**
     * The price's sign picks the display in SearchListAdapter: positive shows the number, zero
     * shows a not-specified text, negative shows nothing.
     */
    private int id, price;
    private String Name, CatName, img;


    public Searchitem(int id, String Name, String CatName, String img, int price) {
        this.id = id;
        this.price = price;
        this.Name = Name;
        this.CatName = CatName;
        this.img = img;


    }

    public int getId() {
        return id;
    }

    public String getName() {
        return Name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPrice() {
        return price;
    }


    public void setName(String name) {
        Name = name;
    }

    public void setCatName(String catName) {
        CatName = catName;
    }



    public void setImg(String img) {
        this.img = img;
    }



    public String getCatName() {
        return CatName;
    }



    public String getImg() {
        return img;
    }


    public void setPrice(int price) {
        this.price = price;
    }

}
