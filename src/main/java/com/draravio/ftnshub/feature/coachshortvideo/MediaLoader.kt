/*
 * Plugs Glide into the Album library's image loading: an AlbumFile is reduced to its path, and
 * every load shows a placeholder drawable until the image arrives.
 */
package com.draravio.ftnshub.feature.coachshortvideo

import android.widget.ImageView
import com.draravio.ftnshub.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.AlbumLoader

class MediaLoader : AlbumLoader {
    override fun load(imageView: ImageView?, albumFile: AlbumFile?) {
        // A null file passes a null path on to the URL overload.
        load(imageView, albumFile?.path)
    }

    override fun load(imageView: ImageView?, url: String?) {
        Glide.with(imageView!!.context)
            .load(url)
            .apply(
                RequestOptions()
                    .placeholder(R.drawable.placeholder_image)
            )
            .into(imageView)
    }
}
