package com.drabenex.xmediator.core.infrastructure.errortracking.common.repository

import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorRule

class DefaultRulesRepository : RulesRepository {

    /**
     * Returns the same shared set on every call.
     */
    override fun findAllRules(): Set<ErrorRule> {
        return staticRules
    }

    private companion object {
        /**
         * setOf keeps this order, and the first rule whose prefix matches a frame wins, so order
         * decides overlaps. For example, com.drabenex.xmediator.mediation.ra also starts with
         * com.drabenex.xmediator, listed earlier. Terms are plain prefixes with no trailing dot, so
         * com.ironsource also matches any class name starting with those characters.
         */
        private val staticRules = setOf(
            ErrorRule(
                "xmediator", setOf("com.drabenex.xmediator", "com.drabenex.android.xmediator")
            ),
            ErrorRule("adcolony", setOf("com.adcolony.sdk")),
            ErrorRule("adview", setOf("com.advg")),
            ErrorRule("aps", setOf("com.amazon.device.ads")),
            ErrorRule("chartboost", setOf("com.chartboost.sdk")),
            ErrorRule("criteo", setOf("com.criteo.publisher")),
            ErrorRule("facebook", setOf("com.facebook.ads")),
            ErrorRule("fyber", setOf("com.fyber.inneractive.sdk", "com.iab.omid.library.fyber")),
            ErrorRule("google", setOf("com.google.android.gms.ads")),
            ErrorRule("hyprmx", setOf("com.hyprmx.android", "com.iab.omid.library.jungroup")),
            ErrorRule("inmobi", setOf("com.inmobi.ads")),
            ErrorRule("ironsource", setOf("com.ironsource")),
            ErrorRule("mintegral", setOf("com.mbridge.msdk")),
            ErrorRule(
                "ogury", setOf("com.ogury.core", "com.iab.omid.library.oguryco", "io.presage")
            ),
            ErrorRule(
                "pangle",
                setOf("com.bytedance", "com.bykv.vk.openvk", "com.apm.insight"),
            ),
            ErrorRule("richaudience", setOf("com.drabenex.xmediator.mediation.ra")),
            ErrorRule("stack", setOf("io.bidmachine", "com.explorestack")),
            ErrorRule("startio", setOf("com.startapp", "com.iab.omid.library.startio")),
            ErrorRule(
                "unity", setOf("com.unity3d.ads", "com.unity3d.services", "com.unity3d.scar")
            ),
            ErrorRule("vungle", setOf("com.vungle.warren")),
            ErrorRule("pollfish", setOf("com.pollfish")),
        )
    }
}
