/*
 * Mutable holder for one offer's fields. FreeAdapter reads name, sale_price, level, typeindex,
 * enable and insale from it to build each card.
 */
package com.pritatix.network.ui

class FreeItem {
    var enable = 0
    var insale = 0
    var insale_left = 0
    var id = 0
    var isprom = 0
    var sale_price = 0
    var old_price = 0
    var level = 0
    var typeindex = 0
    var name = ""
    var apiurl = ""
    var sale_time = 360000
    var insale_desc = "限时促销 02小时35分45秒 40毫秒"
    var mid_desc = ""
    var right_desc = ""
    var enable_desc = ""
}
