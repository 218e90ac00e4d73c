/*
 * Declares a node of a document outline tree. Each bookmark has a title, a text colour and style,
 * an open state, its actions, one parent and ordered children reached by index. Adding actions and
 * inserting, adding or removing children can throw PDFException.
 */
package com.solvalio.android.pdf;

import com.solvalio.android.pdfViewer.actions.Action;

import java.util.Vector;

/** An item of the document outline. */
public interface Bookmark {
    void addAction(Action action) throws PDFException;

    Bookmark addChildBookmark(String text) throws PDFException;

    Vector<Action> getActions();

    int getBookmarkIndex(Bookmark child);

    Bookmark getChildBookmarkAt(int index);

    int getChildCount();

    Vector<Bookmark> getChildren();

    Bookmark getParentBookmark();

    int getTextColor();

    int getTextStyle();

    String getTitle();

    Bookmark insertChildBookmark(String text, int index) throws PDFException;

    boolean isLeaf();

    boolean isOpen();

    void removeChildBookmark(int index) throws PDFException;

    void setOpen(boolean open);

    void setTextColor(int textColor);

    void setTextStyle(int textStyle);

    void setTitle(String title);
}
