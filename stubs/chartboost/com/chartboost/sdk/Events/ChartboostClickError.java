// Stand-in for the Chartboost SDK: only what the Chartboost adapter files use.
package com.chartboost.sdk.Events;

public class ChartboostClickError {

    public enum Code { INTERNAL }

    public final Code code;

    public ChartboostClickError(Code code) {
        this.code = code;
    }
}
