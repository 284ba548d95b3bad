package com.pritatix.network.ui

/**
 * One FAQ row: region 1 is a question (state 1 while its answer row is shown), region 0 an answer.
 */
class FaqItem {
    var region = 0
    var state = 0
    var q = ""
    var a = ""
}
