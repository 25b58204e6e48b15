// Stand-in for the Chartboost SDK: only what the Chartboost adapter files use.
package com.chartboost.sdk.Events;

public class ChartboostShowEvent {
}
