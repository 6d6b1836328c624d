/*
 * Empty abstract root that the event classes shown here all extend.
 */
package com.book.trueway.chinatw.Event;

public abstract class BaseEvent {
}
