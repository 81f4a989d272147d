/*
 * Bundles an integer status with two URL strings, one for terms and one for privacy, in a
 * Serializable object; each value is stored exactly as given, with no format check.
 */
package com.brilano.lh.newlh.item.server.termsUrl;

import java.io.Serializable;

public class TermsAndPrivacyUrlRespond implements Serializable {
    private int status;
    private String termsUrl;
    private String privacyUrl;

    /**
     * The argument order is status, then terms, then privacy; swapping the two strings still
     * compiles.
     */
    public TermsAndPrivacyUrlRespond(int status, String termsUrl, String privacyUrl) {
        this.status = status;
        this.termsUrl = termsUrl;
        this.privacyUrl = privacyUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public int getStatus() {
        return status;
    }

    public String getTermsUrl() {
        return termsUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTermsUrl(String termsUrl) {
        this.termsUrl = termsUrl;
    }
}
