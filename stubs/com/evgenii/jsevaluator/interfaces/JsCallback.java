// Stand-in for JsCallback of the JsEvaluator for Android library (com.evgenii.jsevaluator), which no
// registry that this build uses serves. Only the member the app calls.
package com.evgenii.jsevaluator.interfaces;

public interface JsCallback {
    // Receives the script's value as JavaScript's own text, e.g. "8.00" or "NaN".
    void onResult(String result);
}
