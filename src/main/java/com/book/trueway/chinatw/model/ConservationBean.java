package com.book.trueway.chinatw.model;

/**
 * A status cell of the baby's day (appetite, defecation, temperature): its icon, the coloured
 * circle behind it and its name.
 */
public class ConservationBean {

    private int imgId;
    private int imgCircleId;
    private String name;

    public ConservationBean(int imgId, int imgCircleId, String name) {
        this.imgId = imgId;
        this.imgCircleId = imgCircleId;
        this.name = name;
    }

    public int getImgId() {
        return imgId;
    }

    public int getImgCircleId() {
        return imgCircleId;
    }

    public String getName() {
        return name;
    }
}
