/*
 * Result type with top-level and extension builders for both sides.
 */
package com.drabenex.xmediator.core.domain.core

/**
 * Either an error value (Error) or a success value (Success).
 */
sealed class Either<out L, out R> {
    data class Success<out L, out R>(val value: R) : Either<L, R>()

    data class Error<out L, out R>(val error: L) : Either<L, R>()
}

/**
 * The top-level success and the R.success extension compile to the same JVM signature, hence the
 * distinct JVM names.
 */
@JvmName("successOf")
fun <R> success(value: R): Either<Nothing, R> = Either.Success(value)

@JvmName("errorOf")
fun <L> error(value: L): Either<L, Nothing> = Either.Error(value)

fun <R> R.success(): Either<Nothing, R> = Either.Success(this)

fun <L> L.error(): Either<L, Nothing> = Either.Error(this)
