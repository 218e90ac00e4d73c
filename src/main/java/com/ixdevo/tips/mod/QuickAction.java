/*
 * Shows a focusable popup under an anchor view, with one padded text view per action item laid out
 * in the given LinearLayout orientation. Items and the two listeners are stored first, and each
 * call to show builds a new popup from the items held at that moment. A tap reports the item's
 * position and id to the click listener and then dismisses the popup, which in turn calls the
 * dismiss listener.
 */
package com.ixdevo.tips.mod;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A popup by an anchor view listing its action items (orientation as LinearLayout's). A tap on an
 * item calls the listener with the item's position and id, then dismisses the popup.
 */
public class QuickAction {
    private final Context context;
    private final int orientation;
    /**
     * Insertion order is display order, and an item's index here is the position reported on a
     * tap.
     */
    private final ArrayList<ActionItem> items = new ArrayList<>();
    private OnActionItemClickListener itemClickListener;
    private OnDismissListener dismissListener;

    public QuickAction(Context context, int orientation) {
        this.context = context;
        this.orientation = orientation;
    }

    public void addActionItem(ActionItem item) {
        items.add(item);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    public void show(View anchor) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(orientation);
        // The final true makes the popup focusable.
        final PopupWindow popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (int i = 0; i < items.size(); i++) {
            // A final copy of the index lets each click handler report its own position.
            final int pos = i;
            TextView itemView = new TextView(context);
            itemView.setText(items.get(i).title);
            itemView.setPadding(24, 16, 24, 16);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is looked up at tap time from the same list; items added later go to
                    // the end, so pos still names the tapped item.
                    itemClickListener.onItemClick(QuickAction.this, pos, items.get(pos).actionId);
                    // Dismissing after the callback means the click listener runs before the
                    // dismiss listener.
                    popup.dismiss();
                }
            });
            list.addView(itemView);
        }
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissListener.onDismiss();
            }
        });
        // showAsDropDown places the popup below the anchor's bottom-left corner.
        popup.showAsDropDown(anchor);
    }

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
