/*
 * Maps each program length to a numeric string code, starting at "0".
 */
package com.draravio.ftnshub.data.models

enum class WeekType(val type: String) {
    FourWeeks("0"),
    EightWeeks("1"),
    TwelveWeeks("2")
}
