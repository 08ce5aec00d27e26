/*
 * Moshi model that holds a like count read from the JSON count key.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

class Likes(@Json(name = "count") var count: Int?)
