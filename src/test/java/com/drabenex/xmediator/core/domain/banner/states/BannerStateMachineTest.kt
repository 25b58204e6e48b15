/*
 * Drives BannerStateMachine through a fixed sequence of actions and checks the state it ends in
 * and how often the already-used callback runs.
 */
package com.drabenex.xmediator.core.domain.banner.states

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class BannerStateMachineTest {
    @Test
    fun resultsOutsideALoadAreRejectedAndLoadAfterDestroyIsReported() {
        var alreadyUsed = 0
        val m = BannerStateMachine { alreadyUsed++ }.stateMachine
        // Results that arrive before any Load are ignored, so the machine stays idle.
        for (action in listOf(BannerAction.Fill, BannerAction.NoFill, BannerAction.RequestFailed)) m.transition(action) {}
        assertSame(IdleState, m.state)
        m.transition(BannerAction.Load) {}
        m.transition(BannerAction.Load) {} // a reload while loading is accepted
        m.transition(BannerAction.Fill) {}
        // A NoFill after a Fill is ignored, so the machine stays loaded.
        m.transition(BannerAction.NoFill) {}
        assertSame(LoadedState, m.state)
        // Load while loaded is accepted, and a failure afterwards does not stop Destroy.
        m.transition(BannerAction.Load) {} // autorefresh
        m.transition(BannerAction.RequestFailed) {}
        m.transition(BannerAction.Destroy) {}
        assertSame(DestroyedState, m.state)
        assertEquals(0, alreadyUsed)
        // Only a Load after Destroy reports already-used; the second Destroy keeps DestroyedState
        // and reports nothing.
        m.transition(BannerAction.Load) {}
        m.transition(BannerAction.Destroy) {}
        assertSame(DestroyedState, m.state)
        assertEquals(1, alreadyUsed)
    }
}
