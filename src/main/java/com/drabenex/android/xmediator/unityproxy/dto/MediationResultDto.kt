/*
 * Turns a mediation result into a DTO that holds an array of per-network outcomes, and defines
 * equality by the array's contents.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult

data class MediationResultDto(val networks: Array<NetworkInitResultDto>) {
  /**
   * A data class's generated equals would compare the array by reference, so contentEquals
   * compares it element by element instead.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as MediationResultDto

    if (!networks.contentEquals(other.networks)) return false

    return true
  }

  override fun hashCode(): Int {
    return networks.contentHashCode()
  }
}

/**
 * Keeps the order of the networks.
 */
fun MediationResult.toDto(): MediationResultDto =
  MediationResultDto(networks.map {
    // Success becomes a boolean. The message is taken only from a Failure, so it is null for a
    // success or for a failure that has no error.
    NetworkInitResultDto(it.name, it is NetworkInitResult.Success, (it as? NetworkInitResult.Failure)?.error?.message)
  }.toTypedArray())
