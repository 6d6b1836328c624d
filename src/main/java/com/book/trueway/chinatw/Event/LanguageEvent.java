package com.book.trueway.chinatw.Event;

import java.util.Locale;

/**
 * Posted by LanguageFragment after the language was changed; subscribers recreate their screens
 * in the new locale.
 */
public class LanguageEvent extends
        BaseEvent {
    public Locale locale;

    public LanguageEvent(Locale locale) {
        this.locale = locale;
    }
}
