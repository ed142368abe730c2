/*
 * Holds one shopping entry for the list adapter: a name, id, price, state string and rating, plus
 * an image given either as a drawable resource id or as a URL. The constructor chosen fixes
 * is_url, which has no setter, and the adapter uses it to pick the image source. The image field
 * that constructor does not set keeps its default, 0 or null.
 */
package com.quatanor.mar10.Fragments.Shopping;

public class ListItem {
    /**
     * The adapter compares state against this value to show the closed indicator; any other value,
     * including NORMAL, hides it.
     */
    public static String CLOSED = "closed";
    public static String NORMAL = "normal";
    private String name;
    private int img_id;
    private int id;
    private String img_url;
    private int price;
    private float rate;
    private Boolean ratable;
    private Boolean is_url;
    private String state;

    /**
     * Resource-image entry: the rating starts at 0 and is not shown, since ratable starts false.
     */
    public ListItem(String Name, int Imgid,int Id,int Price,String Sate) {
        ratable=false;
        this.name = Name;
        this.img_id = Imgid;
        this.id=Id;
        this.price=Price;
        this.state=Sate;
        rate=0;
        is_url=false;
    }
    public ListItem(String Name, String imgurl,int Id,int Price,String Sate) {
        ratable=false;
        this.name = Name;
        this.img_url= imgurl;
        this.price=Price;
        this.id=Id;
        this.state=Sate;
        rate=0;
        is_url=true;
    }

    /**
     * getRating/setRating and getRate/setRate read and write the same rate field.
     */
    public float getRating() {
        return rate;
    }

    public void setRating(float rating) {
        this.rate = rating;
    }

    public String getName() {
        return name;
    }

    public void setName(String Name) {
        this.name = Name;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public Boolean getRatable() {
        return ratable;
    }

    public void setRatable(Boolean ratable) {
        this.ratable = ratable;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getImg_id() {
        return img_id;
    }

    public void setImg_id(int img_id) {
        this.img_id = img_id;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public Boolean getIs_url() {
        return is_url;
    }
}
