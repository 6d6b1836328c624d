/*
 * Event with no payload, built on the shared event base class.
 */
package com.book.trueway.chinatw.Event;

public class AddMedicineEvent extends
        BaseEvent {
    public AddMedicineEvent() {

    }
}
