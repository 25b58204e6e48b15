/*
 * Names a component and the class-name prefixes attributed to it.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.common

class ErrorRule(val component: String, val terms: Set<String>)
