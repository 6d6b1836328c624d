// Stand-in for the maker's UI library list item (com.quarelor.app.uilib.model.ChooseItem): the row
// model the grids show, with the fields the screens set and read (title, content, type, drawable,
// text, id, image url, checked state and status).
package com.quarelor.app.uilib.model;

public class ChooseItem {

    private String title;
    private String content;
    private int type;
    private int drawable;
    private String text;
    private String id;
    private String imageurl;
    private boolean isCheck;
    private String status;

    public ChooseItem() {
    }

    public ChooseItem(String title, String content, int type, int drawable) {
        this.title = title;
        this.content = content;
        this.type = type;
        this.drawable = drawable;
    }

    public ChooseItem(String title, int drawable, String content) {
        this.title = title;
        this.drawable = drawable;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
