/*
 * Opens the MMKV store "SETTING" in multi-process mode on every call.
 */
package com.pritatix.network.ui

import com.tencent.mmkv.MMKV

internal val SettingsStorageProvider: () -> MMKV = { MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE) }
