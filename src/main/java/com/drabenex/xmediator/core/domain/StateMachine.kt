/*
 * Holds a current state and moves it by asking that state where an action leads; a null answer
 * leaves the state unchanged and runs every registered invalid-transition callback, and each
 * callback filters for its own state and action pair.
 */
package com.drabenex.xmediator.core.domain

class StateMachine<Action>(initialState: BaseState<Action>) {

    private val invalidTransitionCallbacks = mutableSetOf<(BaseState<Action>, Action) -> Unit>()
    var state: BaseState<Action> = initialState

    fun transition(action: Action, onSuccess: () -> Unit) {
        val nextState = state.transition(action)

        if (nextState == null) {
            onInvalidTransition(state, action)
        } else {
            // The state is replaced before onSuccess runs, so the callback already sees the new
            // state.
            state = nextState
            onSuccess()
        }
    }

    fun addInvalidTransitionCallback(
        state: BaseState<Action>,
        action: Action,
        invalidTransitionCallback: () -> Unit
    ) {
        // Runs the callback only for the registered state and action pair
        invalidTransitionCallbacks.add { currentState: BaseState<Action>, currentAction: Action ->
            if (currentState == state && currentAction == action) {
                invalidTransitionCallback()
            }
        }
    }

    fun onInvalidTransition(state: BaseState<Action>, action: Action) {
        invalidTransitionCallbacks.forEach {
            it(state, action)
        }
    }

    interface BaseState<Action> {

        /**
         * Returns null by default, so a state accepts only the actions it overrides.
         */
        fun transition(action: Action): BaseState<Action>? = null
    }
}
