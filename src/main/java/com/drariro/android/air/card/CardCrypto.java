package com.drariro.android.air.card;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs the "txninfo" of a card-payment request: the SHA-256 digest of its UTF-8 text, which the
 * server recomputes from the txninfo it receives.
 */
public final class CardCrypto {
    private CardCrypto() {
    }

    public static byte[] sign(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(Charset.forName("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
