/*
 * Records a short video through the camera app and uploads it with a title through
 * ShortVideoViewModel. Tapping the record button asks for storage, audio and camera permissions,
 * and the capture intent starts only once they are accepted. The returned content URI is resolved
 * to a file path and kept in videoPath. Submit checks for that path and a non-blank title before
 * passing both to the view model. The view model's LiveData drives the progress dialog, the error
 * and success messages, and the video grid.
 */
package com.draravio.ftnshub.feature.coachshortvideo

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import com.draravio.ftnshub.R
import com.draravio.ftnshub.subfeatures.getProgressDialogue
import com.draravio.ftnshub.subfeatures.showErrorFloatingCafebar
import com.draravio.ftnshub.subfeatures.showSuccessFloatingCafebar
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.hideKeyboard
import com.draravio.ftnshub.utils.loadImageFromUrl
import com.draravio.ftnshub.utils.visible
import com.fondesa.kpermissions.extension.listeners
import com.fondesa.kpermissions.extension.permissionsBuilder
import com.fondesa.kpermissions.request.PermissionRequest
import kotlinx.android.synthetic.main.activity_short_video.*

class ShortVideoActivity : AppCompatActivity() {

    private lateinit var progressDialog: ProgressDialog
    private lateinit var primaryAdapter: ShortVideoAdapter
    private lateinit var viewModel: ShortVideoViewModel
    // Only onActivityResult sets this, and submit uses isInitialized to tell whether a video was
    // recorded. It can hold an empty string when the path lookup finds nothing.
    internal lateinit var videoPath: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_short_video)
        // Created before bindViewModel, since the loading observer shows and dismisses this
        // dialog.
        progressDialog = getProgressDialogue(this, getString(R.string.str_uploading))
        // Observers run before initViews, but LiveData delivers only once the activity is started,
        // after onCreate returns, so primaryAdapter is assigned before any videos update reaches
        // it.
        bindViewModel()
        initViews()
        bindButtons()
    }

    fun bindViewModel() {
        viewModel = ViewModelProviders.of(this).get(ShortVideoViewModel::class.java)
        viewModel.loading.observe(this, Observer {
            if (it) progressDialog.show() else progressDialog.dismiss()
        })
        viewModel.errorMessage.observe(this, Observer {
            showErrorFloatingCafebar(this, it!!)
        })
        viewModel.success.observe(this, Observer {
            showSuccessFloatingCafebar(this, it!!)
        })
        viewModel.videos.observe(this, Observer {
            primaryAdapter.updateList(it!!)
            showEmptyVideosImage(it.isEmpty())
        })
    }

    // Runs on every list update, so the loading view is hidden after the first delivery whatever
    // the list size.
    private fun showEmptyVideosImage(isEmpty: Boolean) {
        loading_videos.gone()
        if (isEmpty) {
            no_videos_yet.visible()
            short_video_grid_view.gone()
        } else {
            no_videos_yet.gone()
            short_video_grid_view.visible()
        }
    }

    private fun initViews() {
        short_video_grid_view.layoutManager = GridLayoutManager(this, 4)
        primaryAdapter = ShortVideoAdapter()
        short_video_grid_view.adapter = primaryAdapter
    }

    private fun bindButtons() {
        select_or_record_short_video.setOnClickListener {
            hideKeyboard(this)
            // A new request is built on each tap, and the camera opens only from its accepted
            // listener.
            checkPermissions().send()
        }
        btn_submit_video.setOnClickListener {
            hideKeyboard(this)
            if (!this::videoPath.isInitialized) {
                showErrorFloatingCafebar(this, getString(R.string.str_please_record_video_first))
            } else {
                // A title of only whitespace counts as empty, and the trimmed title is what gets
                // uploaded.
                if (short_video_title.text.trim().isEmpty()) {
                    showErrorFloatingCafebar(this, getString(R.string.please_write_a_title_for_the_video_first))
                } else {
                    viewModel.uploadShortVideo(short_video_title.text.toString().trim(), videoPath)
                    // Only the title is cleared; videoPath keeps the last recording, so a second
                    // submit needs a new title but not a new video.
                    short_video_title.text.clear()
                }
            }
        }
        btn_close_activity.setOnClickListener {
            finish()
        }
    }


    private fun checkPermissions(): PermissionRequest {
        val request = permissionsBuilder(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        ).build()
        addPermissionRequestListener(request)
        return request
    }

    private fun addPermissionRequestListener(request: PermissionRequest) {
        request.listeners {
            onAccepted {
                recordShortVideo()
            }
            onPermanentlyDenied {
                showErrorFloatingCafebar(this@ShortVideoActivity, getString(R.string.str_permanently_denied_error_message))
            }
            // Continues the request at once instead of showing a rationale first.
            onShouldShowRationale { _, nonce ->
                nonce.use()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled captures and other request codes leave videoPath unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == VIDEO_REQUEST_CODE) {
            videoPath = getRealPathFromURI(data?.data)
            select_or_record_short_video.loadImageFromUrl(videoPath)
        }
    }

    // Returns an empty string when the query gives no cursor, no row or no path column.
    private fun getRealPathFromURI(contentUri: Uri?): String {
        var path = ""
        val proj = arrayOf(MediaStore.Video.Media.DATA)
        val cursor = contentResolver.query(contentUri, proj, null, null, null)
        val column_index = cursor?.getColumnIndex(MediaStore.Video.Media.DATA)
        if (cursor?.moveToFirst() == true && column_index != null && column_index >= 0) {
            path = cursor?.getString(column_index) ?: ""
        }
        // The cursor is closed whether or not a row was read.
        cursor?.close()
        return path
    }

    internal fun recordShortVideo() {
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        // Asks the capture app to stop recording after 30 seconds.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, VIDEO_LIMIT_SEC)
        startActivityForResult(intent, VIDEO_REQUEST_CODE)
    }

    companion object {
        private const val VIDEO_REQUEST_CODE = 321
        private const val VIDEO_LIMIT_SEC = 30
    }
}
