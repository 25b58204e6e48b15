// Stand-in for the Chartboost SDK: only what the Chartboost adapter files use.
package com.chartboost.sdk.Model;

public final class CBError {

    public enum CBImpressionError { INTERNET_UNAVAILABLE_AT_SHOW }

    private CBError() {
    }
}
