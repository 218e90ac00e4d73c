/*
 * Reads and sets the stamp name of a rubber-stamp annotation.
 */
package com.solvalio.android.pdf.annotations;

/**
 * A rubber-stamp annotation.
 */
public interface RubberStamp {

    String getStampName();

    void setStampName(String name);
}
