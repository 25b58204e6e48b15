package com.drabenex.xmediator.core.domain.initialization.entities

data class InitPartner(
    val name: String,
    val classname: String,
    val params: Map<String, Any>,
)

fun Partner.toInitPartner(): InitPartner = InitPartner(name, classname, params)
