/*
 * Wraps android.util.Base64.decode with DEFAULT flags and turns its IllegalArgumentException for
 * bad input into a checked ExpenseException that carries the platform's message.
 */
package info.selmevia.expenseManager.errors;

import android.util.Base64;

/**
 * Plain Base64 decoding for the purchase signature check (the public key and the signature are
 * Base64 text). Malformed input is reported as ExpenseException, which the check handles.
 */
public class Base64Decoder {
    public static byte[] decode(String text) throws ExpenseException {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new ExpenseException("Bad Base64: " + e.getMessage());
        }
    }
}
