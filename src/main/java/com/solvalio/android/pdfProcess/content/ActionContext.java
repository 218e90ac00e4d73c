package com.solvalio.android.pdfProcess.content;

/**
 * The state a content writer is used in; no member is read yet.
 */
public class ActionContext {
}
