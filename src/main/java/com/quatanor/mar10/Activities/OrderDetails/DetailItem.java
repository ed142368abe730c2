/*
 * A plain mutable record of one detail line, holding an id, name, details text, count, image
 * address, price and sub-category name. All values are set in the constructor and can be changed
 * through setters; DetailsAdapter reads them to fill its rows.
 */
package com.quatanor.mar10.Activities.OrderDetails;

public class DetailItem {
    private int id;
    private String Name;
    private String Details;
    private int count;
    /**
     * DetailsAdapter passes this string to Picasso.load as the image source.
     */
    private String img;
    /**
     * A long with no unit conversion here; DetailsAdapter prints it exactly as stored.
     */
    private long price;
    private String SubCatName;
    public DetailItem(int id, String name, String details, int count, String img, long price, String SubCatName) {
        this.id = id;
        Name = name;
        Details = details;
        this.count = count;
        this.img = img;
        this.price = price;
        this.SubCatName = SubCatName;
    }

    public int getId() {
        return id;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public long getPrice() {
        return price;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSubCatName() {
        return SubCatName;
    }

    public void setSubCatName(String subCatName) {
        SubCatName = subCatName;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setDetails(String details) {
        Details = details;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return Name;
    }

    public String getDetails() {
        return Details;
    }

    public int getCount() {
        return count;
    }

    public String getImg() {
        return img;
    }
}
