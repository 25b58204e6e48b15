// Stand-in for the Chartboost SDK: only what the Chartboost adapter files use.
package com.chartboost.sdk.Libraries;

public final class CBLogging {

    public enum Level { INTEGRATION, ALL }

    private CBLogging() {
    }
}
