// Stand-in for JsEvaluator of the JsEvaluator for Android library (com.evgenii.jsevaluator), which no
// registry that this build uses serves. The library runs the script in a WebView; this one hands it
// to Rhino (org.mozilla:rhino) and, like the library, answers later on the main thread.
package com.evgenii.jsevaluator;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evgenii.jsevaluator.interfaces.JsCallback;

public class JsEvaluator {

    /**
     * The context is ignored here; the library builds its WebView from it.
     */
    public JsEvaluator(Context context) {
    }

    // A script that fails (e.g. "5+" with its operator still open) gets no answer.
    public void evaluate(String js, final JsCallback callback) {
        final String result;
        // Unlike the library, the script runs right here on the caller's thread; only the answer
        // is posted to the main thread.
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        try {
            // Interpreted mode: Android can't load the classes Rhino would otherwise generate.
            cx.setOptimizationLevel(-1);
            Object value = cx.evaluateString(cx.initSafeStandardObjects(), js, "JsEvaluator", 1, null);
            result = org.mozilla.javascript.Context.toString(value);
        } catch (org.mozilla.javascript.RhinoException e) {
            e.printStackTrace();
            return;
        } finally {
            org.mozilla.javascript.Context.exit();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
