/*
 * Describes why an ad could not be shown as a closed set of cases, each giving a readable message
 * that toString returns, so printing an error prints its text.
 */
package com.drabenex.xmediator.core.api.entities

sealed class ShowError {
    object NotRequested : ShowError() {
        override val message: String = "Not requested."
    }

    object NoLongerAvailable : ShowError() {
        override val message: String = "No longer available."
    }

    object Loading : ShowError() {
        override val message: String = "Is loading."
    }

    data class ShowFailed(val adapterCode: Int? = null, val errorName: String? = null) : ShowError() {

        /**
         * Builds the text on each read and adds the adapter code and error name only when they are
         * present, so ShowFailed(3, null) reads "Show failed. Adapter code 3."
         */
        override val message: String
            get() {
                val builder = StringBuilder()

                builder.append("Show failed.")

                adapterCode?.let {
                    builder.append(" Adapter code $it.")
                }

                errorName?.let {
                    builder.append(" Adapter error name $it.")
                }

                return builder.toString()
            }
    }
    object AlreadyUsed : ShowError() {
        override val message: String = "Already used."
    }

    abstract val message: String

    override fun toString(): String = message
}
