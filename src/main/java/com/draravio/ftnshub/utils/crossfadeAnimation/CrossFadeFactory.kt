package com.draravio.ftnshub.utils.crossfadeAnimation

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.transition.DrawableCrossFadeTransition
import com.bumptech.glide.request.transition.NoTransition
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.request.transition.TransitionFactory

/**
 * Cross-fades images that had to be fetched; images from the memory cache show at once.
 */
class CrossFadeFactory : TransitionFactory<Drawable> {

    override fun build(dataSource: DataSource?, isFirstResource: Boolean): Transition<Drawable> =
        if (dataSource == DataSource.MEMORY_CACHE) NoTransition.get()
        else DrawableCrossFadeTransition(300, true)
}
