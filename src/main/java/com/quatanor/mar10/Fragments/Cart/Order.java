/*
 * Represents one cart line and turns it into text and back. getString joins six fields with
 * SPLITTER in a fixed order, and getOrder splits a string and sets them back in that same order.
 * Its setters skip empty strings and a zero product id, so a skipped field keeps its previous
 * value.
 */
package com.quatanor.mar10.Fragments.Cart;

public class Order {
    /**
     * Matched as a regex by split. It has no regex metacharacters, so it matches literally. No
     * field text may contain it, or the parts shift.
     */
    private static final String SPLITTER = "s___SPLITTER___s";
    private String productName;
    private String IMG;
    private String details;
    private String subCatName;
    private int count;
    private int productid;
    public static String noString = "no string no string لا نص";

    /**
     * Fills every field with the placeholder text or 0, so getString never writes "null".
     */
    public Order() {
        this.productName = noString;
        this.IMG = noString;
        this.count = 0;
        this.productid = 0;
        this.details = noString;
        this.subCatName = noString;
    }

    /**
     * Unlike the no-arg constructor, this one assigns no defaults. An empty string here leaves its
     * field null because the setter skips it. A null string throws NullPointerException in the
     * setter.
     */
    public Order(String productName, String IMG, int count, String details,String subCatName, int productid, int price) {
        setProductName(productName);
        setIMG(IMG);
        setDetails(details);
        setCount(count);
        setSubCatName(subCatName);
        setProductid(productid);
    }

    /**
     * Yields name, image, count, details, sub-category and id separated by SPLITTER. For example,
     * "Tea", "a.png", 2, "hot", "Drinks", 7 gives Tea, a.png, 2, hot, Drinks and 7 joined by five
     * separators.
     */
    public String getString() {
        String temp = "";
        temp += productName;
        temp += SPLITTER;
        temp += IMG;
        temp += SPLITTER;
        temp += count;
        temp += SPLITTER;
        temp += details;
        temp += SPLITTER;
        temp += subCatName;
        temp += SPLITTER;
        temp += productid;

        return temp;
    }

    public static Order getOrder(String s) {
        Order order = new Order();
        // Fewer than six parts throws ArrayIndexOutOfBoundsException. Because split drops trailing
        // empty strings, a string ending in SPLITTER also ends up short.
        String[] spliter = s.split(SPLITTER);
        order.setProductName(spliter[0]);
        order.setIMG(spliter[1]);
        // Throws NumberFormatException if the count part is not an integer.
        order.setCount(Integer.parseInt(spliter[2]));
        order.setDetails(spliter[3]);
        order.setSubCatName(spliter[4]);
        order.setProductid(Integer.parseInt(spliter[5]));

        return order;
    }

    public void setProductName(String productName) {
        if (!productName.equals("")) {
            this.productName = productName;
        }
    }

    public void setIMG(String IMG) {
        if (!IMG.equals("")) {
            this.IMG = IMG;
        }
    }

    public void setCount(int count) {
        this.count = count;
    }

  public void setDetails(String details) {
        if (!details.equals("")) {
            this.details = details;
        }
    }

    public void setSubCatName(String subCatName) {
        if (!subCatName.equals("")) {
            this.subCatName = subCatName;
        }
    }

    public void setProductid(int productid) {
        // A zero id is ignored, so once an order has a nonzero id it cannot be reset to 0.
        if (productid != 0) {
            this.productid = productid;
        }
    }

    public String getSubCatName() {
        return subCatName;
    }

    public String getProductName() {
        return productName;
    }

    public String getIMG() {
        return IMG;
    }

    public int getCount() {
        return count;
    }

    public String getDetails() {
        return details;
    }

    public int getProductid() {
        return productid;
    }
}
