/*
 * Partner data needed to initialize it: only params, since toInitPartner drops everything else.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

data class InitPartner(
    val params: Map<String, Any>,
)

fun Partner.toInitPartner(): InitPartner = InitPartner(params)
