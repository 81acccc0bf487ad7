/*
 * Pairs an endpoint path with the class its payload parses into.
 */
package com.renrato.nova.sdk.api

open class ApiDefinition<E, T> (
    val api: String,
    val responseClass: Class<T>
)
