package com.solvalio.android.pdf;

/** Supplies the password to try when a document is encrypted. */
public interface IPassword {
    String getPassword();
}
