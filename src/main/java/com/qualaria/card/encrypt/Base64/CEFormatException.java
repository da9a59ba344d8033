package com.qualaria.card.encrypt.Base64;

import java.io.IOException;

/**
 * An IO exception for formatting errors when decoding
 */

public class CEFormatException extends IOException {

    /**
     * The message is kept as the detail text returned by getMessage().
     */
    public CEFormatException(String s) {
        super(s);
    }
}
