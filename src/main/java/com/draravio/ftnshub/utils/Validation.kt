package com.draravio.ftnshub.utils

import android.util.Patterns
import android.widget.EditText

fun String.isValidEmail() = Patterns.EMAIL_ADDRESS.matcher(this).matches()

fun String.isValidPasswordLength() = length >= 6

/**
 * Shows message as the field's error when validator rejects its text, and clears the error otherwise.
 */
fun EditText.validate(validator: (String) -> Boolean, message: String): Boolean {
    val valid = validator(text.toString())
    error = if (valid) null else message
    return valid
}

@JvmName("validateField")
fun validate(editText: EditText, validator: (String) -> Boolean, message: String) =
    editText.validate(validator, message)
