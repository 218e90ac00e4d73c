package com.solvalio.android.pdfViewer.actions;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.objects.PDFStream;
import com.solvalio.android.pdf.objects.PDFString;

/**
 * A JavaScript action: its script is given, or read from the action's /JS (a string or a stream)
 * when first asked for.
 */
public class JSAction extends Action {
    private String script;
    private PDFObject js;

    public JSAction(String script) {
        this.script = script;
    }

    public JSAction(PDFObject js) {
        this.js = js;
    }

    public String getJavascript() throws PDFException {
        // The stream is decoded only once, on the first call; afterwards script holds the text.
        // With neither a script nor js given, the result is null.
        if (script == null && js != null)
            script = (js instanceof PDFStream ? new PDFString(((PDFStream) js).getDecodedData(), PDFString.FORMAT_LITERAL) : js).toString();
        return script;
    }
}
