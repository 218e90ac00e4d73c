// Stand-in: the annotation editor's page context menu (not the real editor): a dialog holding
// only its paste entry.
package com.solvalio.notes.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class PageContextMenuDialog extends Dialog {
    private final TextView tvPaste;

    public PageContextMenuDialog(Context context) {
        super(context);
        tvPaste = new TextView(context);
        setContentView(tvPaste);
    }

    public View getTvPaste() {
        return tvPaste;
    }
}
