/*
 * Plain mutable holder for a named entry with a description and an action string.
 */
package com.pritatix.network.ui

class Line {
    var name = ""
    var desc = ""
    var action = ""
}
