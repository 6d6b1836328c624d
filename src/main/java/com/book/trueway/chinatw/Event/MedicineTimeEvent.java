package com.book.trueway.chinatw.Event;

import org.json.JSONArray;

/**
 * Posted by MedicineTimeFragment with the text for the medicine-time field and the times the
 * server worked out: [ {"intervalTime": n}, {"1": "HH:mm", "2": ...} ].
 */
public class MedicineTimeEvent extends
        BaseEvent {
    private String time;
    private JSONArray jsonArray;

    public MedicineTimeEvent(String time, JSONArray jsonArray) {
        this.time = time;
        this.jsonArray = jsonArray;
    }

    public String getTime() {
        return time;
    }

    public JSONArray getJsonArray() {
        return jsonArray;
    }
}
