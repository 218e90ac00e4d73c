package com.solvalio.android.pdfViewer.resources;

/** The resources a document shares with what is parsed for viewing it; none is read yet. */
public class ViewerResources {
}
