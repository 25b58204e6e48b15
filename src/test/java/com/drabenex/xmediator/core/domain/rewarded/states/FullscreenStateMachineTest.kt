/*
 * Exercises FullscreenStateMachine through load, show, fill, no-fill, dismiss and destroy. The
 * four constructor lambdas append loadUsed, showUsed, notRequested and loading to calls, so each
 * test checks which rejections were reported and in what order.
 */
package com.drabenex.xmediator.core.domain.rewarded.states

import com.drabenex.xmediator.core.utils.XMediatorToggles
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class FullscreenStateMachineTest {
    private val calls = mutableListOf<String>()

    private fun machine(vararg toggles: String): FullscreenStateMachine {
        // Toggles are global, so each call replaces the set seen by later code.
        XMediatorToggles.setToggles(setOf(*toggles))
        return FullscreenStateMachine({ calls += "loadUsed" }, { calls += "showUsed" }, { calls += "notRequested" }, { calls += "loading" })
    }

    @Test
    fun rejectedLoadAndShowReportTheirErrors() {
        val m = machine()
        var shown = 0
        m.show { shown++ }
        m.load {}
        m.load {} // silent: the load in flight goes on
        m.show { shown++ }
        m.onWaterfallFill {}
        // A load after a fill is reported as already used, unlike the silent reload while loading.
        m.load {}
        m.show { shown++ }
        m.show { shown++ } // a double show is silent
        m.onDismissed {}
        m.load {}
        m.show { shown++ }
        // Trace: show before load gives notRequested, show while loading gives loading, loads
        // after the fill and after the dismissal give loadUsed, and show after the dismissal gives
        // showUsed; only the first show after the fill runs.
        assertEquals(listOf("notRequested", "loading", "loadUsed", "loadUsed", "showUsed"), calls)
        assertEquals(1, shown)
        assertSame(DismissedState, m.state)
    }

    @Test
    fun relaxedToggleSilencesLoadWhileLoadedButNotAfterNoFillOrCancel() {
        val m = machine("xmediator_fullscreen_relaxed_state_machine_enabled")
        m.load {}
        m.onWaterfallFill {}
        m.load {}
        // With the relaxed toggle, a load while loaded is silent and the state stays loaded.
        assertSame(LoadedState, m.state)
        val noFill = machine()
        noFill.load {}
        noFill.onWaterfallNoFill {}
        noFill.load {}
        // A new machine() cleared the toggle; after no fill, load reports loadUsed and show
        // reports showUsed.
        noFill.show {}
        val cancelled = machine()
        cancelled.load {}
        cancelled.destroy {}
        cancelled.load {}
        // A load after destroy is rejected and the state stays cancelled.
        assertSame(CancelledState, cancelled.state)
        assertEquals(listOf("loadUsed", "showUsed", "loadUsed"), calls)
    }
}
