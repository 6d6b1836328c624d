package com.book.trueway.chinatw.Event;

/**
 * Posted by AutographFragment after a signature was submitted; type is "" for the first signing
 * of the day's condition and "1" for signing the medicines.
 */
public class SignEvent extends
        BaseEvent {
    public String type;

    public SignEvent(String type) {
        this.type = type;
    }
}
