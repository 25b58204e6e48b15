/*
 * One partner network's initialization outcome: a success, or a failure with an error message.
 */
package com.drabenex.xmediator.core.api.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

sealed class NetworkInitResult {
    abstract val name: String

    data class Success(override val name: String) : NetworkInitResult()

    data class Failure(override val name: String, val error: InstanceError) : NetworkInitResult()

    companion object {
        /**
         * Maps an adapter result to this type; an error becomes a Failure whose InstanceError
         * holds the error's toString text.
         */
        internal fun create(name: String, result: Either<AdapterLoadError, Unit>): NetworkInitResult =
            when (result) {
                is Either.Success -> Success(name)
                is Either.Error -> Failure(name, InstanceError(result.error.toString()))
            }
    }
}
