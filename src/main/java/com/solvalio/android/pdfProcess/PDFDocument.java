package com.solvalio.android.pdfProcess;

import com.solvalio.android.pdf.IPassword;
import com.solvalio.android.pdf.PDFException;

import java.io.IOException;
import java.io.InputStream;

public class PDFDocument {
    public PDFDocument(InputStream in, IPassword password) throws PDFException, IOException {
    }
}
