/*
 * Holds one JSON record that Moshi reads and writes. Every property is a nullable String, so a key
 * missing from the payload leaves its property null instead of failing the parse.
 */
package com.draravio.ftnshub.data.models

import com.squareup.moshi.Json

/**
 * The field: target puts each Json name on the backing field, where Moshi's reflective adapter
 * looks for it; the properties are var, so they can be changed after decoding.
 */
data class NotesCommentMode(

  @field:Json(name = "modified")
   var modified: String?,
  @field:Json(name = "notes")
 var notes:String?,
  @field:Json(name = "user_id")
  var user_id: String?,
   @field:Json(name = "created")
   var created:String?,
  @field:Json(name = "user_image")
  var user_image: String?,
  @field:Json(name = "id")
   var id:String?,
  @field:Json(name = "user2id")
  var user2id: String?,
  @field:Json(name = "my_image")
  var my_image: String?,
 @field:Json(name = "type")
 var type:String?,
  @field:Json(name = "comment_id")
  var comment_id: String?,
   @field:Json(name = "authorization_key")
  var authorization_key: String?,
   @field:Json(name = "comment")
   var comment: String?,
  @field:Json(name = "seen")
   var seen: String?,
   @field:Json(name = "notification_")
  var notification_: String?,
   @field:Json(name = "message")
    var message: String?,
    @field:Json(name = "status")
    var status: String?,
  @field:Json(name = "content")
  var content: String?,
  @field:Json(name = "post_id")
   var post_id:String?

)
