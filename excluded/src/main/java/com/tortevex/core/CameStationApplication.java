/*
 * Application subclass that, after the base startup, hands itself and a one-element list to ea.a
 * with both flags false.
 */
package com.tortevex.core;

import com.strategygame.gameofwarriors.ea;
import com.strategygame.gameofwarriors.fx;

import java.util.Arrays;

public class CameStationApplication extends TorteVexApplication {
    public CameStationApplication() {}

    @Override
    public void onCreate() {
        super.onCreate();
        ea.a(this, Arrays.asList(fx.a), false, false);
    }

    /**
     * The argument is ignored; the superclass always receives 0.
     */
    public CameStationApplication(int unused) {
        super(0);
    }
}
