package com.qualaria.card.encrypt.Base64;

import java.io.IOException;

/**
 * An IO exception thrown when the decoder needs more data
 */

public class CEStreamExhausted extends IOException {
}
