package util;

import android.util.Base64;

/**
 * The grammar test server sends each answer and explanation as Base64 text.
 */
public class TextCipher {

    public byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
