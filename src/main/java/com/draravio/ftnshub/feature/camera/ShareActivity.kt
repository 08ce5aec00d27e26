/*
 * Shows the gallery, photo and video pager only after storage, audio and camera permissions are
 * granted. onCreate sends a permission request, then wires the retry button and builds the pager.
 * The request's listeners call showCamera, which shows either the permission prompt layout or the
 * pager. The activity finishes when a returned result code equals SendPostActivity's request code.
 */
package com.draravio.ftnshub.feature.camera

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager

import com.draravio.ftnshub.R
import com.draravio.ftnshub.feature.camera.submitPost.SendPostActivity
import com.draravio.ftnshub.subfeatures.showErrorFloatingCafebar
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.visible
import com.fondesa.kpermissions.extension.listeners
import com.fondesa.kpermissions.extension.permissionsBuilder
import com.fondesa.kpermissions.request.PermissionRequest
import com.google.android.material.tabs.TabLayout

class ShareActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share)
        checkPermissions().send()
        bindButtons()
        setupViewPager()
    }

    private fun bindButtons() {
        // Each tap builds and sends a new request with its own listeners instead of reusing the
        // one from onCreate.
        findViewById<Button>(R.id.btn_request_permissions).setOnClickListener {
            checkPermissions().send()
        }
    }

    /**
     * Returns the request unsent; callers must call send() themselves.
     */
    private fun checkPermissions() : PermissionRequest {
        // create builder
        val request =
            permissionsBuilder(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA).build()
        // Listeners are attached before the request is returned, so any result of send() reaches
        // showCamera.
        addPermissionRequestListener(request)

        return request
    }

    private fun addPermissionRequestListener(request: PermissionRequest) {
        request.listeners {
            onAccepted {
                showCamera(true)
            }
            onDenied{
                showCamera(false)
            }
            // The pager stays hidden, and an error bar explains that the permission was
            // permanently denied.
            onPermanentlyDenied {
                showCamera(false)
                showErrorFloatingCafebar(this@ShareActivity,
                    getString(R.string.str_permanently_denied_error_message))
            }
            // Hides the pager, then calls nonce.use(), which asks for the permissions again
            // straight away without showing a rationale.
            onShouldShowRationale { _, nonce ->
                showCamera(false)
                nonce.use()
            }
        }
    }

    /**
     * Keeps exactly one of the prompt layout and the pager visible: true shows the pager and false
     * shows the prompt.
     */
    internal fun showCamera(show: Boolean) {
        if (show) {
            findViewById<ConstraintLayout>(R.id.permissions_request_layout).gone()
            findViewById<ViewPager>(R.id.galleryViewPager).visible()
        } else {
            findViewById<ConstraintLayout>(R.id.permissions_request_layout).visible()
            findViewById<ViewPager>(R.id.galleryViewPager).gone()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The check uses resultCode, not requestCode, against
        // SendPostActivity.ACTIVITY_REQUEST_CODE.
        if (resultCode == SendPostActivity.ACTIVITY_REQUEST_CODE) {
            finish()
        }
    }

    private fun setupViewPager() {

        val viewPager = findViewById<ViewPager>(R.id.galleryViewPager)
        viewPager.adapter = GalleryPagerAdapter(supportFragmentManager)

        val tabLayout = findViewById<TabLayout>(R.id.galleryTabLayout)
        // The tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(findViewById<ViewPager>(R.id.galleryViewPager))

        // Opens on index 1, the Photo page, instead of the Gallery page at index 0.
        findViewById<ViewPager>(R.id.galleryViewPager).currentItem = 1
    }

}
