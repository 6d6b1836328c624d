package com.book.trueway.chinatw.model;

/**
 * A row of the study list: an image resource, a name and a text.
 */
public class StudyBean {

    private int resId;
    private String name;
    private String content;

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
