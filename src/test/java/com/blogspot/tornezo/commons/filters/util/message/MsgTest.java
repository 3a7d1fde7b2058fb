package com.blogspot.tornezo.commons.filters.util.message;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Tests of Msg
 */
public class MsgTest {

    /**
     * A known key gives its message with the values filled in, an unknown one ???key???
     */
    @Test
    public void fillsValuesAndMarksUnknownKeys() {
        // Values fill the message in order: the method first, then the URI.
        assertEquals("Request POST /x", Msg.message("info.log.filter.uri", "POST", "/x"));
        // An unknown key does not throw. It comes back between three question marks on each side.
        assertEquals("???no.such.key???", Msg.message("no.such.key"));
    }
}
