// Stand-in for the Chartboost SDK: only what the Chartboost adapter files use.
package com.chartboost.sdk.Privacy.model;

public class GDPR {

    public enum GDPR_CONSENT { NON_BEHAVIORAL, BEHAVIORAL }

    private final GDPR_CONSENT consent;

    public GDPR(GDPR_CONSENT consent) {
        this.consent = consent;
    }
}
