package com.pritatix.network

/**
 * Starts true, so the notice shows once per process.
 */
var isNeedShowNotice: Boolean = true
/**
 * Epoch seconds, compared against reload_interval in back2App.
 */
var lastReloadAd: Int = 0
var lastDownloadAd: Int = 0
