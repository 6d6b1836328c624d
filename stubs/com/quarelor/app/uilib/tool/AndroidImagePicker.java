// Stand-in for the maker's UI library image picker state (com.quarelor.app.uilib.tool.AndroidImagePicker):
// the one instance that the screens configure before starting ImagesGridActivity (select mode 0 =
// exactly one image, 1 = up to the select limit) and read the chosen images from afterwards.
package com.quarelor.app.uilib.tool;

import com.quarelor.app.uilib.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class AndroidImagePicker {

    private static AndroidImagePicker instance;

    private int selectMode = 1;
    private int selectLimit = 9;
    private final List<ImageItem> selectedImages = new ArrayList<ImageItem>();

    public static AndroidImagePicker getInstance() {
        if (instance == null) {
            instance = new AndroidImagePicker();
        }
        return instance;
    }

    public int getSelectMode() {
        return selectMode;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    // There is no camera here: the grid never has a camera cell, whatever the caller asks.
    public void setShouldShowCamera(boolean shouldShowCamera) {
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public List<ImageItem> getSelectedImages() {
        return selectedImages;
    }
}
