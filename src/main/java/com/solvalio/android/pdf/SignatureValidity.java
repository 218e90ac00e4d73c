package com.solvalio.android.pdf;

import com.solvalio.android.resources.Messages;

/**
 * The result of checking a signature. A tested signature is valid when its object, hash and
 * certificate chain all are; it is not valid when its object or hash is not; any other case
 * (only the chain failing, or not yet tested) is unknown.
 */
public class SignatureValidity {
    private boolean tested;
    /**
     * Defaults to true, so the object counts as valid unless marked otherwise. The hash and the
     * chain default to not valid.
     */
    private boolean validSignatureObject = true;
    private boolean validSignatureHash;
    private boolean validCertificateChain;
    private boolean contentAppended;
    private Throwable exception;
    private String message;

    public void setTested(boolean tested) {
        this.tested = tested;
    }

    public void setValidSignatureObject(boolean valid) {
        validSignatureObject = valid;
    }

    public void setValidSignatureHash(boolean valid) {
        validSignatureHash = valid;
    }

    public void setValidCertificateChain(boolean valid) {
        validCertificateChain = valid;
    }

    public void setContentAppended(boolean appended) {
        contentAppended = appended;
    }

    /** Keeps the first failure, which the later ones follow from. */
    public void setException(Throwable exception, String message) {
        if (this.exception == null) {
            this.exception = exception;
            this.message = message;
        }
    }

    public boolean isAllValid() {
        // Example: tested, with the object and hash valid but the chain false, is neither all
        // valid nor not valid, so it is unknown.
        return tested && validSignatureObject && validSignatureHash && validCertificateChain;
    }

    public boolean isNotValid() {
        // The chain is left out, so a failing chain alone gives unknown, not invalid.
        return tested && !(validSignatureObject && validSignatureHash);
    }

    public String getValidityText() {
        String text = Messages.getString(isAllValid() ? "SignatureValid" : isNotValid() ? "SignatureNotValid" : "SignatureUnknown");
        if (contentAppended)
            text += "\n" + Messages.getString("ContentAppended");
        // message is set only by setException, together with its exception.
        if (message != null)
            text += "\n" + message + " (" + exception.getMessage() + ")";
        return text;
    }
}
