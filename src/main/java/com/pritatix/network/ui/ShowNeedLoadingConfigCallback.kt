/*
 * Callback with an empty body, so invoking it has no effect.
 */
package com.pritatix.network.ui

internal val ShowNeedLoadingConfigCallback: () -> Unit = {}
