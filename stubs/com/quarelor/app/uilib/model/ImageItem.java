// Stand-in for the maker's UI library picked image (com.quarelor.app.uilib.model.ImageItem):
// one image file chosen in ImagesGridActivity; the screens read its path field.
package com.quarelor.app.uilib.model;

public class ImageItem {

    public String path;

    public ImageItem(String path) {
        this.path = path;
    }
}
