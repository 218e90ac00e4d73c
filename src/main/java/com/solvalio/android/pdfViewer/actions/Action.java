package com.solvalio.android.pdfViewer.actions;

/** Something a link, bookmark or form field does when it is activated. */
public abstract class Action {
}
