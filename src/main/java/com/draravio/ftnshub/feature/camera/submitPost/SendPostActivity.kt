/*
 * Shows a preview of a picked picture or video, takes a caption and hands the media path, caption
 * and media type to SendPostViewModel for upload. Callers build the launch Intent with getIntent,
 * and onCreate reads both extras before initViews uses them. bindViewModel links the ViewModel's
 * LiveData to the screen: inProgress shows or cancels a progress dialog, error shows a message,
 * and success sets the result and closes the screen. The send button is the only place that starts
 * an upload.
 */
package com.draravio.ftnshub.feature.camera.submitPost

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.draravio.ftnshub.R
import com.draravio.ftnshub.feature.camera.gallary.GalleryFragment
import com.draravio.ftnshub.feature.home.viewMedia.MediaViewingActivity
import com.draravio.ftnshub.subfeatures.getProgressDialogue
import com.draravio.ftnshub.subfeatures.showErrorFloatingCafebar
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.loadImageFromUrl
import com.draravio.ftnshub.utils.visible
import java.io.File

class SendPostActivity : AppCompatActivity() {


    /**
     * Stays null when the extra is absent, and then both the preview and the upload get an empty
     * path.
     */
    private var mediaFile: File? = null
    /**
     * Any value other than TYPE_VID is handled like a picture in initViews: the video logo is
     * hidden and tapping the preview does nothing.
     */
    private var mediaType = GalleryFragment.TYPE_PIC

    private lateinit var progressDialog: ProgressDialog

    /**
     * ViewModelProviders.of(this) keeps the same instance across configuration changes, so an
     * upload in flight survives a rotation.
     */
    private val sendPostViewModel: SendPostViewModel by lazy {
        ViewModelProviders.of(this).get(SendPostViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_post)
        // getIntent stores the File as a Serializable extra, so it is read back the same way; it
        // may be absent.
        mediaFile = intent.getSerializableExtra(MEDIA_FILE) as File?
        mediaType =  intent.getIntExtra(MEDIA_TYPE, GalleryFragment.TYPE_PIC)

        findViewById<TextView>(R.id.cancelable_toolbar_title).text = "Share"

        // This must run before bindViewModel, because the inProgress observer uses this lateinit
        // field.
        progressDialog = getProgressDialogue(this, getString(R.string.str_post_uploading))

        // initViews depends on mediaFile and mediaType, which are already read from the Intent at
        // this point.
        initViews()
        bindViewModel()


    }

    private fun bindViewModel(){
        sendPostViewModel.error.observe(this, Observer {
            showErrorFloatingCafebar(this, it)
        })

        // true shows the dialog and false cancels it; the ViewModel posts false on both success
        // and failure.
        sendPostViewModel.inProgress.observe(this, Observer {
            when(it){
                true-> progressDialog.show()
                false->progressDialog.cancel()
            }
        })

        // The posted value is ignored, so any emission ends the screen with ACTIVITY_REQUEST_CODE
        // as the result code.
        sendPostViewModel.success.observe(this, Observer {
            setResult(ACTIVITY_REQUEST_CODE)
            finish()
        })
    }

    /**
     * This only delegates to the superclass.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return super.onTouchEvent(event)
    }


    private fun initViews(){
        findViewById<ImageView>(R.id.postImage).loadImageFromUrl(mediaFile?.path ?: "")
        when (mediaType) {
            GalleryFragment.TYPE_VID -> visible(findViewById(R.id.galleryVideoLogo)) // video media type
            GalleryFragment.TYPE_PIC -> gone(findViewById(R.id.galleryVideoLogo)) // image media type
            else -> gone(findViewById(R.id.galleryVideoLogo))
        }
        // Tapping the preview opens MediaViewingActivity only for TYPE_VID.
        findViewById<ImageView>(R.id.postImage).setOnClickListener {
            when(mediaType){
                GalleryFragment.TYPE_PIC-> {}
                GalleryFragment.TYPE_VID->{ startActivity(MediaViewingActivity.getIntent(this, "2", mediaFile!!.path)) } // video media type
                else -> {}
            }
        }
        findViewById<ImageView>(R.id.btn_close_activity).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_close_black_24dp))
        findViewById<ImageView>(R.id.btn_close_activity).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.postSendBtn).setOnClickListener {
            // The Triple order is path, caption, then the media type number as a string, which the
            // ViewModel reads as first, second and third. The caption is cleared straight after
            // the call, even when the ViewModel rejects it for a missing auth key.
            sendPostViewModel.sendPostToServer(Triple(mediaFile?.path ?: "", findViewById<EditText>(R.id.postMessage).text.toString(), mediaType.toString()))
            findViewById<EditText>(R.id.postMessage).setText("")
        }
    }


    companion object {
        const val MEDIA_FILE = "media_file"
        /**
         * This is the key for the media type Int, despite the value of the string.
         */
        const val MEDIA_TYPE = "media_uri"
        /**
         * This is used as the result code passed to setResult on success.
         */
        const val ACTIVITY_REQUEST_CODE = 1001
        /**
         * The File is put in as a Serializable extra, and onCreate reads it back with
         * getSerializableExtra.
         */
        fun getIntent(context: Context, mediaType: Int = GalleryFragment.TYPE_PIC, mediaFile: File? = null) : Intent{
            return Intent(context, SendPostActivity::class.java).apply {
                putExtra(MEDIA_TYPE, mediaType)
                putExtra(MEDIA_FILE, mediaFile)
            }
        }
    }
}
