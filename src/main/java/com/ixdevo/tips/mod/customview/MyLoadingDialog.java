/*
 * A full-screen, translucent, untitled dialog that shows the layout the caller passes in, can be
 * cancelled with back or an outside touch, and lets its loading message be changed.
 */
package com.ixdevo.tips.mod.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.ixdevo.tips.mod.R;

public class MyLoadingDialog extends Dialog {
    TextView txtLoadingMessage;

    public MyLoadingDialog(Context context, int layoutResId) {
        super(context, android.R.style.Theme_Translucent);
        setCanceledOnTouchOutside(false);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setContentView(layoutResId);
        // This later call overrides the false set above, so an outside touch dismisses the dialog.
        setCanceledOnTouchOutside(true);

        // The layout must contain a txtLoadingMessage view, or setTextLoadingMessage works on a
        // null view.
        txtLoadingMessage = (TextView) findViewById(R.id.txtLoadingMessage);
    }

    public void setTextLoadingMessage(String message) {
        txtLoadingMessage.setText(message);
    }
}
