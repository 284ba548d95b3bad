package com.pritatix.network.handler

/**
 * Receives the raw reply of a request (or the result of a task) on the main thread.
 */
fun interface PostCallback {
    fun onPostComplete(result: String)
}
