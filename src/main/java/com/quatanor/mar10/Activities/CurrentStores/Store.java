/*
 * Holds one store's data for the current-stores list: its ids, image, name, opening and closing
 * times, the main section and brand it belongs to, and its rating figures. The constructor sets
 * every field. Only the average rating and raters count have setters, so they are the only values
 * that can change afterwards.
 */
package com.quatanor.mar10.Activities.CurrentStores;

public class Store {
    private int catId;
    private int id;
    private String img;
    private String name;
    private String openTime;
    private String closeTime;
    private int mainId;
    private String mainName;
    private int brandId;
    private String brandName;
    private float averageRating;
    private int ratersCount;

    /**
     * Arguments are stored in the order given with no checks, so null strings stay null.
     */
    public Store(int catId, int id, String img, String name, String openTime, String closeTime, int mainId, String mainName, int brandId, String brandName, float averageRating, int ratersCount) {
        this.catId = catId;
        this.id = id;
        this.img = img;
        this.name = name;
        this.openTime = openTime;
        this.closeTime = closeTime;
        this.mainId = mainId;
        this.mainName = mainName;
        this.brandId = brandId;
        this.brandName = brandName;
        this.averageRating = averageRating;
        this.ratersCount = ratersCount;
    }

    public int getCatId() {
        return catId;
    }

    public int getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public int getMainId() {
        return mainId;
    }

    public String getMainName() {
        return mainName;
    }

    public int getBrandId() {
        return brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public float getAverageRating() {
        return averageRating;
    }

    public void setAverageRating(float averageRating) {
        this.averageRating = averageRating;
    }

    public int getRatersCount() {
        return ratersCount;
    }

    public void setRatersCount(int ratersCount) {
        this.ratersCount = ratersCount;
    }
}
