package com.ixdevo.tips.mod;

/** One entry of a QuickAction: the id handed back on a tap and the title shown. */
public class ActionItem {
    /**
     * Handed back to the click listener; the position is passed separately.
     */
    final int actionId;
    final String title;

    public ActionItem(int actionId, String title) {
        this.actionId = actionId;
        this.title = title;
    }
}
