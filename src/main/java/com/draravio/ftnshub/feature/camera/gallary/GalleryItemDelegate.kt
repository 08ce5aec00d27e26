package com.draravio.ftnshub.feature.camera.gallary

/**
 * Receives tap events from gallery adapter items.
 */
interface GalleryItemDelegate {
    /**
     * Called when an adapter item is tapped.
     * @param pos: Position of item in adapter
     */
    fun itemSelected(pos: Int)
}
