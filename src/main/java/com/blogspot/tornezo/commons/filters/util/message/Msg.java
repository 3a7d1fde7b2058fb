package com.blogspot.tornezo.commons.filters.util.message;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Simple message bundle util
 */
public final class Msg {

    /**
     * Resource bundle
     */
    private static ResourceBundle bundle = ResourceBundle.getBundle("com.blogspot.tornezo.commons.filters.util.message.LocalStrings");

    /**
     * Utility classes should have a private constructor
     */
    private Msg() {
    }

    /**
     * Get i18n message
     *
     * @param key Message key
     * @return Message associated with key
     */
    public static String message(String key) {
        // Even without arguments the text goes through MessageFormat, so a lone apostrophe is
        // dropped: "don't" becomes "dont".
        return message(key, new Object[0]);
    }

    /**
     * Get i18n message
     *
     * @param key Message key
     * @param val Value for one parameter in message
     * @return Message associated with key
     */
    public static String message(String key, Object val) {
        // The value is wrapped as a single parameter {0}, even when it is itself an array.
        return message(key, new Object[]{val});
    }

    /**
     * Get i18n message
     *
     * @param key  Message key
     * @param val1 Value for one parameter in message
     * @param val2 Value for one parameter in message
     * @return Message associated with key
     */
    public static String message(String key, Object val1, Object val2) {
        return message(key, new Object[]{val1, val2});
    }

    /**
     * Get i18n message
     * @param key    Message key
     * @param values Values for parameters in message
     * @return Message associated with key
     */
    private static String message(String key, Object[] values) {
        try {
            String str = bundle.getString(key);
            // Placeholders without a value stay as written, for example "{1}", and extra values
            // are ignored.
            return MessageFormat.format(str, values);
        } catch (MissingResourceException e) {
            // A missing key yields "???key???" instead of throwing, so logging calls never fail on
            // it.
            return "???" + key + "???";
        }
    }
}
