// Stand-in for the Chartboost SDK: only what the Chartboost adapter files use.
package com.chartboost.sdk.Events;

public class ChartboostCacheError {

    public enum Code {
        INTERNAL(0);

        public final int errorCode;

        Code(int errorCode) {
            this.errorCode = errorCode;
        }
    }

    public final Code code;

    public ChartboostCacheError(Code code) {
        this.code = code;
    }
}
