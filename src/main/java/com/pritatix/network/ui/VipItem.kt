/*
 * Mutable model of one plan, holding prices, flags, level and texts that VipAdapter reads when
 * building each card.
 */
package com.pritatix.network.ui

class VipItem {
    var id = 0
    var enable = 0
    var sale_price = 0
    var insale = 0
    var insale_left = 0
    var typeindex = 0
    var name = ""
    var apiurl = ""
    var sale_time = 360000
    var insale_desc = "限时促销 02小时35分45秒 40毫秒"
    var mid_desc = ""
    var right_desc = ""
    var enable_desc = ""
    var sku = ""
    var old_price = 0
    var level = 0
    var isprom = 0
}
