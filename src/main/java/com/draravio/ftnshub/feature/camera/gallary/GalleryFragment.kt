/*
 * Shows media from four public storage folders in a three-column grid, with a large preview of the
 * selected item, and passes that item on to the posting screen. getMedia fills the folder spinner,
 * then scans the chosen folder recursively into mFiles, a list of file/type pairs that the grid
 * adapter receives as a copy. The grid reports taps back through itemSelected, which moves
 * selectedPosition and redraws the preview. Media loads only once the view exists and the fragment
 * is visible, and onViewCreated and setUserVisibleHint check those two conditions between them.
 * selectedPosition, mFiles and directoryFiles are shared by the spinner listener, the preview and
 * the Next button.
 */
package com.draravio.ftnshub.feature.camera.gallary

import android.graphics.Rect
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draravio.ftnshub.R
import com.draravio.ftnshub.feature.camera.submitPost.SendPostActivity
import com.draravio.ftnshub.feature.home.viewMedia.MediaViewingActivity
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.loadImageFromUrl
import com.draravio.ftnshub.utils.log
import com.draravio.ftnshub.utils.visible
import java.io.File

class GalleryFragment : Fragment(), GalleryItemDelegate {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_media_gallery, container, false)
    }

    companion object {
        /**
         * Type codes stored as the second half of each mFiles pair; only TYPE_VID shows the video
         * badge and makes the preview tap open the viewer.
         */
        const val TYPE_PIC:Int = 1
        const val TYPE_VID:Int = 2
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        setupRecycler()
        // Loads here only if setUserVisibleHint already reported visibility before the view
        // existed; otherwise setUserVisibleHint starts the load later.
        if (screenVisible)
            getMedia()
    }
    /**
     * Index into mFiles of the previewed item; grid taps set it and every folder change resets it
     * to 0.
     */
    private var selectedPosition: Int = 0
    private fun initViews() {
        requireView().findViewById<ImageView>(R.id.ivCloseShare).setOnClickListener{
            log("closing the gallery fragment.")
            // Finishes the whole hosting activity, not just this fragment.
            activity?.finish()
        }
        requireView().findViewById<TextView>(R.id.tvNext).setOnClickListener{
             log("open next screen.")
            // Does nothing until getMedia has listed a file; sends the selected entry's type and
            // then its file.
            val selected = mFiles?.getOrNull(selectedPosition) ?: return@setOnClickListener
            startActivityForResult(SendPostActivity.getIntent(context!!, selected.second, selected.first), SendPostActivity.ACTIVITY_REQUEST_CODE)
        }
    }
    /**
     * These suffixes are matched against lower-cased names, so "IMG.JPG" counts as a picture too.
     */
    private val EXTENSION_JPG = ".jpg"
    private val EXTENSION_JPEG = ".jpeg"
    private val EXTENSION_PNG = ".png"
    private val EXTENSION_MP4 = ".mp4"
    /**
     * Created once on first use; each later getMedia call only clears and refills this same
     * adapter.
     */
    private val galleryAdapter: GridAdapter by lazy {  GridAdapter(itemSelectionDelegate = this) }
    /**
     * Raw pixel offset applied to the sides of each grid cell.
     */
    private val MARGING_GRID:Int = 2
    private fun setupRecycler() {
        val myRecyclerView = requireView().findViewById<RecyclerView>(R.id.galleryRecyclerView)
        myRecyclerView.apply {
            setHasFixedSize(true)
            layoutManager = GridLayoutManager(myRecyclerView.context, 3)
            adapter = galleryAdapter
            addItemDecoration(
                object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State
                    ) {
                        outRect.left = MARGING_GRID
                        outRect.right = MARGING_GRID
                        outRect.bottom = MARGING_GRID
                        val position = parent.getChildLayoutPosition(view)
                        if (0 <= position && 3 >= position) {
                            outRect.top = MARGING_GRID
                        }
                    }
                }
            )
        }
    }

    private var screenVisible = false
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        screenVisible = isVisibleToUser
        // the view may not exist yet; media is then loaded in onViewCreated
        if (screenVisible && view?.findViewById<Spinner>(R.id.spinnerDirectory) != null )
            getMedia()
    }

    private var isFirstLoad = true
    private var directoryNames: ArrayList<String>?=null
    private var directoryFiles: ArrayList<File>?=null
    private var mFiles : ArrayList<Pair<File,Int>>? = null
    /**
     * Rebuilds the folder lists from scratch on every call, so the spinner entries do not pile up
     * when the fragment becomes visible again. directoryNames and directoryFiles share indices,
     * and that shared index is how a spinner position maps to a folder: position 1 shows "Gallery"
     * and scans DCIM.
     */
    private fun getMedia() {
        mFiles = ArrayList()
        directoryNames = ArrayList()
        directoryFiles = ArrayList()
        val directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        directoryFiles!!.add(directory)
        directoryNames!!.add(directory.name)
        val directoryDCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        directoryFiles!!.add(directoryDCIM)
        directoryNames!!.add("Gallery")
        val directoryPictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        directoryFiles!!.add(directoryPictures)
        directoryNames!!.add(directoryPictures.name)
        val directoryVideos = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
        directoryFiles!!.add(directoryVideos)
        directoryNames!!.add("Videos")
        val spinnerAdapter = ArrayAdapter<String>(context!!, android.R.layout.simple_spinner_item, directoryNames!!.toMutableList())
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        requireView().findViewById<Spinner>(R.id.spinnerDirectory).apply {
            adapter = spinnerAdapter
        }
        // Exceptions from scanning or from view lookups are printed and swallowed, and the grid
        // keeps whatever it already held.
        try {
            requireView().findViewById<Spinner>(R.id.spinnerDirectory).onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parentView: AdapterView<*>?,
                    selectedItemView: View?,
                    position: Int,
                    id: Long
                ) {
                    val directories = directoryFiles ?: return
                    mFiles?.clear()
                    // Cleared before parseDir so the new folder's files replace the old grid
                    // contents instead of being added to them.
                    galleryAdapter.clearAllItems()
                    parseDir(directories[position])
                    // Reset before displayPreview so the preview shows the first file of the newly
                    // chosen folder.
                    selectedPosition = 0
                    val files = mFiles ?: return
                    if (files.size > 0){
                        displayPreview()
                        // toList hands the adapter a separate list, so a later mFiles.clear() does
                        // not empty the list the adapter was given.
                        galleryAdapter.addItems(files.toList())
                        requireView().findViewById<RecyclerView>(R.id.galleryRecyclerView).smoothScrollToPosition(0)
                    }else{
                        // Empty folder: shows the placeholder and hides the badge, while the grid
                        // stays empty from the clear above.
                        requireView().findViewById<ImageView>(R.id.galleryPreview).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.placeholder_image)) // blank image
                        requireView().findViewById<ImageView>(R.id.galleryVideoLogo).gone()
                    }
                }
                override fun onNothingSelected(parentView: AdapterView<*>?) {}
            }
            // Loads the first folder right away instead of waiting for a spinner callback.
            val directories = directoryFiles
            if (directories != null) {
                mFiles?.clear()
                galleryAdapter.clearAllItems()
                // Index 0 is the Downloads folder added first in the lists above.
                parseDir(directories[0])
                val files = mFiles
                if (files != null && files.size > 0){
                    displayPreview()
                    galleryAdapter.addItems(files.toList())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        isFirstLoad = false
    }


    private fun parseDir(dir: File) {
        // walks the directory tree and collects supported media files
        val files = dir.listFiles()
        // listFiles returns null for a missing or unreadable directory, and in that case nothing
        // is added.
        if(files != null ) parseFileList(files)
    }
    private fun parseFileList(files: Array<File>): Unit {
        // Entries are handled in reverse of the order listFiles returns. A subfolder's media is
        // inserted at the point where that subfolder is reached, so it lands between its sibling
        // files.
        files.reversed().forEach {
            if (it.isDirectory) {   // recurse into non-hidden directories
                // Directories whose names start with "." are skipped along with everything inside
                // them.
                if (!it.name.toLowerCase().startsWith(".")) {
                    parseDir(it)
                }
            } else if (it.name.toLowerCase().endsWith(EXTENSION_JPG)
                    || it.name.toLowerCase().endsWith(EXTENSION_JPEG)
                    || it.name.toLowerCase().endsWith(EXTENSION_PNG)
            ) {
                // Files with any other extension are ignored.
                mFiles?.add(Pair(it, TYPE_PIC))
            }else if (it.name.toLowerCase().endsWith(EXTENSION_MP4)
            ) {
                mFiles?.add(Pair(it, TYPE_VID))
            }
        }
        return
    }

    private fun displayPreview(){
        // Does nothing when selectedPosition is past the end, for example when the list is empty.
        if(mFiles!!.size > selectedPosition){
            // Images and videos alike are loaded into the preview by their file path.
            requireView().findViewById<ImageView>(R.id.galleryPreview).loadImageFromUrl(mFiles!![selectedPosition].first.path)
            when(mFiles!![selectedPosition].second){
                TYPE_PIC-> requireView().findViewById<ImageView>(R.id.galleryVideoLogo).gone()
                TYPE_VID-> requireView().findViewById<ImageView>(R.id.galleryVideoLogo).visible()
                else-> requireView().findViewById<ImageView>(R.id.galleryVideoLogo).gone()
            }
            // The listener reads selectedPosition when tapped, so it follows later selections
            // without being reset; after a switch to an empty folder it does nothing.
            requireView().findViewById<ImageView>(R.id.galleryPreview).setOnClickListener{
                if(mFiles?.getOrNull(selectedPosition)?.second == TYPE_VID) {
                    startActivity(MediaViewingActivity.getIntent(context!!, TYPE_VID.toString(),mFiles!![selectedPosition].first.path))
                }
            }
        }
    }


    /**
     * The adapter calls this through GalleryItemDelegate, and pos is used directly as an mFiles
     * index. That works because the adapter was filled with mFiles' contents in the same order.
     */
    override fun itemSelected(pos: Int) {
        selectedPosition = pos
        displayPreview()
    }

}
