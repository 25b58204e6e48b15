/*
 * Checks that Timer.pause stops the countdown and that resume continues from the time left.
 * Robolectric's main looper is advanced by hand, so no real time passes.
 */
package com.drabenex.xmediator.core.domain.banner

import android.os.Looper
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TimerTest {
    @Test
    fun pauseKeepsTheRemainingTime() {
        val looper = shadowOf(Looper.getMainLooper())
        var fired = false
        val timer = Timer(Dispatchers.Main, 100, "test", "t1")
        timer.schedule(1000) { fired = true }
        looper.idleFor(Duration.ofMillis(550)) // 500 ms counted
        timer.pause()
        // Ten paused seconds would fire a 1000 ms timer many times over if the countdown kept
        // running.
        looper.idleFor(Duration.ofSeconds(10))
        assertFalse(fired)
        timer.resume()
        // 500 of the 1000 ms remain after the pause, so 400 ms is not enough and the next 100 ms
        // fires it.
        looper.idleFor(Duration.ofMillis(400))
        assertFalse(fired)
        looper.idleFor(Duration.ofMillis(100))
        assertTrue(fired)
    }
}
