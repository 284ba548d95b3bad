/*
 * Supplier returning the multi-process MMKV instance with ID MAIN on each call.
 */
package com.pritatix.network.ui

import com.tencent.mmkv.MMKV

object MainStorageLambda : () -> MMKV {
    override fun invoke() = MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE)
}
