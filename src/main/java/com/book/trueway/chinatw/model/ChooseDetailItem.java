package com.book.trueway.chinatw.model;

/**
 * A row of three titled cells (title, content and image each), optionally under a heading with
 * its own icon (maintitle, maindrawable). An image id of 0 means no image.
 */
public class ChooseDetailItem {

    private String maintitle;
    private int maindrawable;
    private String title1, title2, title3;
    private String content1, content2, content3;
    private int drawable, drawable2, drawable3;

    /**
     * Three titles only, e.g. a date with its arrival and leaving times.
     */
    public ChooseDetailItem(String title1, String title2, String title3) {
        this.title1 = title1;
        this.title2 = title2;
        this.title3 = title3;
    }

    /**
     * Three cells, each with its title, content and image.
     */
    public ChooseDetailItem(String title1, String title2, String title3,
                            String content1, String content2, String content3,
                            int drawable, int drawable2, int drawable3) {
        this(title1, title2, title3);
        this.content1 = content1;
        this.content2 = content2;
        this.content3 = content3;
        this.drawable = drawable;
        this.drawable2 = drawable2;
        this.drawable3 = drawable3;
    }

    /**
     * A headed row of the baby's day: the three values (content), the heading with its icon, the
     * three labels (title) and one image shown beside every cell. The three other ints (0 at
     * the caller) are not used by that screen and are not kept.
     */
    public ChooseDetailItem(String content1, String content2, String content3, int unused1,
                            int maindrawable, String maintitle, int unused2,
                            String title1, String title2, String title3,
                            int drawable, int unused3) {
        this(title1, title2, title3);
        this.content1 = content1;
        this.content2 = content2;
        this.content3 = content3;
        this.maindrawable = maindrawable;
        this.maintitle = maintitle;
        this.drawable = drawable;
    }

    public String getMaintitle() {
        return maintitle;
    }

    public int getMaindrawable() {
        return maindrawable;
    }

    public String getTitle1() {
        return title1;
    }

    public String getTitle2() {
        return title2;
    }

    public String getTitle3() {
        return title3;
    }

    public String getContent1() {
        return content1;
    }

    public String getContent2() {
        return content2;
    }

    public String getContent3() {
        return content3;
    }

    public int getDrawable() {
        return drawable;
    }

    public int getDrawable2() {
        return drawable2;
    }

    public int getDrawable3() {
        return drawable3;
    }
}
