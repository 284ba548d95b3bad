package com.pritatix.network.ui

/**
 * Base of the Kotlin screens: the Java screens' base, which declares none of their member names.
 */
open class BaseActivity : com.pritatix.network.activity.BaseActivity()
