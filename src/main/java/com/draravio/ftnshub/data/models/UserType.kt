/*
 * Pairs each user role with a string code: "0" for Expert, "1" for Client.
 */
package com.draravio.ftnshub.data.models

enum class UserType(val type: String) {
    Expert("0"),
    Client("1")
}
