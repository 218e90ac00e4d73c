package com.solvalio.android.pdf.annotations.stamp;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class AnnotationFormats {

    /**
     * Numbers as PDF content and properties write them: '.' as the decimal separator, no grouping.
     */
    public static final NumberFormat numberFormat = new DecimalFormat("0.####", DecimalFormatSymbols.getInstance(Locale.US));
}
