package com.draravio.ftnshub.data.models

/**
 * The body of a payment response: the token that opens the payment page.
 */
class Purchaser(var token: String?)
