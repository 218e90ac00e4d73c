package com.solvalio.notes.javascript;

import android.app.Activity;
import android.app.AlertDialog;

import com.solvalio.notes.javascript.format.EventDispatcher;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * The script object "app".
 */
public class App extends ScriptableObject {

    @Override
    public String getClassName() {
        return "App";
    }

    /**
     * Shows the message (the first argument) in a dialog of the host activity and returns 1, the
     * OK button. The script does not wait for the dialog.
     */
    public static Object jsFunction_alert(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
        // Dialogs have to be built on the UI thread, so it is posted there and 1 is returned at
        // once.
        final Activity activity = EventDispatcher.getHostActivity();
        // Context.toString turns any script value into text.
        final String message = Context.toString(args[0]);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
            }
        });
        return 1;
    }
}
