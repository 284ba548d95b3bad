/*
 * Reports a migration result to the user with a toast; only success also reloads the main server
 * list.
 */
package com.pritatix.network.ui

import com.pritatix.network.R
import com.pritatix.network.extension.toast

/**
 * 功能：MigrateLegacyResult 声明顶层扩展函数。
 */
fun MainActivity.showMigrationResult(success: Boolean) {
    if (success) {
        toast(this, getString(R.string.migration_success))
        mainViewModel.reloadServerList()
    } else {
        toast(this, getString(R.string.migration_fail))
    }
}
