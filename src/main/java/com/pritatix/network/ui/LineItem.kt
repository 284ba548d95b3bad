package com.pritatix.network.ui

/**
 * A line group (cid, cname, its lines in childs) or one line of a group (id, name, region = cid).
 */
class LineItem {
    var id = 0
    var cid = 0
    var cname = ""
    var open = 0
    var state = 0
    var enable = 0
    var enable_desc = ""
    var name = ""
    var region = 0
    var childs: MutableList<LineItem> = mutableListOf()
}
