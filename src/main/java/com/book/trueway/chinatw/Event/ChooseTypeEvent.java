/*
 * Carries a selection result: the requested dictionary type, the chosen item's id and its display
 * text. ItemFragment posts one on EventBus when a row is tapped.
 */
package com.book.trueway.chinatw.Event;

public class ChooseTypeEvent extends BaseEvent {
    public String dicType;// 之前的标识
    public String text;// 选择的项的描述
    /**
     * Item id: a list index for dictionary lists, a server id for ymzl.
     */
    public String dicTypeId;

    public ChooseTypeEvent(String dicType, String dicTypeId, String text) {
        this.dicType = dicType;
        this.dicTypeId = dicTypeId;
        this.text = text;
    }

    public String getDicType() {
        return dicType;
    }

    public void setDicType(String dicType) {
        this.dicType = dicType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDicTypeId() {
        return dicTypeId;
    }

    public void setDicTypeId(String dicTypeId) {
        this.dicTypeId = dicTypeId;
    }
}
