/*
 * Runs a two-person chat screen. It reads the other user's id and avatar URL from the launching
 * intent, gets a ChatViewModel built for that id, and redraws the whole conversation each time the
 * view model's chatModel LiveData emits. Each message is routed by author and message_type to one
 * of four helpers that inflate a row and append it to chat_container. Text goes out through
 * sendTextMessage; media goes from MediaUploadModal to an image or video picker, then through
 * onActivityResult to sendMediaMessageToServer.
 */
package com.draravio.ftnshub.feature.chat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.ChatModel
import com.draravio.ftnshub.feature.home.viewMedia.MediaViewingActivity
import com.draravio.ftnshub.subfeatures.showErrorFloatingCafebar
import com.draravio.ftnshub.subfeatures.showSuccessFloatingCafebar
import com.draravio.ftnshub.subfeatures.MediaUploadModal
import com.draravio.ftnshub.subfeatures.ModalSheetListener
import com.draravio.ftnshub.utils.dateInFormat
import com.draravio.ftnshub.utils.gone
import com.draravio.ftnshub.utils.loadImageFromUrl
import com.draravio.ftnshub.utils.visible

import kotlinx.android.synthetic.main.activity_chat.*
import kotlinx.android.synthetic.main.chat_receiver.view.*
import kotlinx.android.synthetic.main.chat_sender.view.*
import kotlinx.android.synthetic.main.layout_chat_media_receiver.view.*
import kotlinx.android.synthetic.main.layout_chat_media_sender.view.*

import net.alhazmy13.mediapicker.Image.ImagePicker
import net.alhazmy13.mediapicker.Video.VideoPicker

class ChatActivity : AppCompatActivity(), ModalSheetListener {

    private lateinit var modal: MediaUploadModal
    private lateinit var chatViewModel: ChatViewModel
    /**
     * Set in onCreate from the intent and stays null if the extra is absent. initViews compares
     * each message's user_id with it to decide which side the message is drawn on.
     */
    private var secondUserId: String? = null
    private var secondUserImageUrl: String? = null

    companion object {
        const val SECOND_USER_ID = "SECOND_USER_ID"
        const val SECOND_USER_IMAGE = "SECOND_USER_IMAGE"
        /**
         * message_type codes arrive as strings. Only TEXT_TYPE selects the plain text layouts;
         * every other code, including unknown ones, goes to the media layouts.
         */
        const val IMAGE_TYPE = "2"
        const val VIDEO_TYPE = "3"
        const val TEXT_TYPE = "1"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        cancelable_toolbar_title.text = resources.getString(R.string.str_chat)
        secondUserId = intent.getStringExtra(SECOND_USER_ID)
        secondUserImageUrl = intent.getStringExtra(SECOND_USER_IMAGE)
        // A single modal instance is created here and reused for every show and dismiss.
        modal = MediaUploadModal()
        bindButtons()
        // Must run after secondUserId is read, because the factory receives that id when the view
        // model is first created.
        bindViewModel()
    }

    private fun bindViewModel() {
        // ViewModelProviders returns the existing view model for this activity if one is still
        // alive, so the factory only takes effect on the first creation.
        chatViewModel = ViewModelProviders.of(this, ChatViewModelFactory(secondUserId)).get(ChatViewModel::class.java)

        with(chatViewModel) {
            chatModel.observe(this@ChatActivity, Observer {
                initViews(it)
            })
            error.observe(this@ChatActivity, Observer {
                // Errors whose text contains "No chat found" are swallowed, so opening an empty
                // conversation shows no error bar.
                if (!it.contains("No chat found")) {
                    showErrorFloatingCafebar(this@ChatActivity, it)
                }
            })
            inProgress.observe(this@ChatActivity, Observer {

            })
            success.observe(this@ChatActivity, Observer {
                // success carries a string resource id, which is resolved here before it is
                // displayed.
                showSuccessFloatingCafebar(this@ChatActivity, getString(it))
            })
        }
    }

    private fun initViews(chatList: List<ChatModel>?) {
        // Every emission rebuilds all rows from scratch, so the screen always reflects the latest
        // list; a null list leaves the container empty.
        chat_container.removeAllViews()
        chatList?.let { list ->
            list.forEach { data ->
                if (data.user_id == secondUserId) {
                    if (data.message_type == TEXT_TYPE)
                        // Text messages must have non-null message and created fields, because
                        // both are force-unwrapped here.
                        addReceiverMessage(secondUserImageUrl, data.message!!, data.created!!)
                    else
                        addReceiverMediaMessage(secondUserImageUrl, data)
                } else {
                    if (data.message_type == TEXT_TYPE)
                        addSenderMessage(data.message!!, data.created!!)
                    else
                        addSenderMediaMessage(data)
                }
            }
        }
        // post defers the scroll until after the new rows are laid out, so fullScroll measures the
        // final content height and lands on the newest message.
        scrollView.post {
            scrollView.fullScroll(ScrollView.FOCUS_DOWN)
        }
    }

    /**
     * Called by MediaUploadModal with the id of the tapped option. Each branch dismisses the
     * modal; build() launches the picker, whose result comes back through onActivityResult.
     */
    override fun onOptionClicked(id: Int) {
        when (id) {
            R.id.modal_option_picture -> {
                ImagePicker.Builder(this)
                    .mode(ImagePicker.Mode.CAMERA_AND_GALLERY)
                    .compressLevel(ImagePicker.ComperesLevel.MEDIUM)
                    .directory(ImagePicker.Directory.DEFAULT)
                    .extension(ImagePicker.Extension.JPG)
                    .allowMultipleImages(false)
                    .enableDebuggingMode(true)
                    .build()
                modal.dismiss()
            }
            R.id.modal_option_video -> {
                VideoPicker.Builder(this)
                    .mode(VideoPicker.Mode.CAMERA_AND_GALLERY)
                    .directory(VideoPicker.Directory.DEFAULT)
                    .extension(VideoPicker.Extension.MP4)
                    .enableDebuggingMode(true)
                    .build()
                modal.dismiss()
            }
            else -> {
                modal.dismiss()
            }
        }
    }

    private fun bindButtons() {
        //Close Activity
        btn_close_activity.setOnClickListener {
            finish()
        }

        //Upload Media Button
        btn_chat_upload_media.setOnClickListener {
            modal.show(supportFragmentManager, "Media Upload Modal")
        }

        //Send Message Button
        btn_chat_send_message.setOnClickListener {
            // An empty field sends nothing. The field is cleared only after its text has been
            // passed to the view model.
            if (messageEditField.text.toString().isNotEmpty()) {
                chatViewModel.sendTextMessage(messageEditField.text.toString())
                messageEditField.setText("")
            }
        }
    }

    private fun addSenderMessage(message: String, dateTime: String) {
        val messageLayout: LinearLayout = chat_container
        val messageView: View =
            LayoutInflater.from(this).inflate(R.layout.chat_sender, chat_container, false)
        messageView.chat_sender_message_body.text = message
        messageView.chat_sender_date_time.text =
            dateInFormat(dateTime, "yyyy-MM-dd HH:mm")
        messageLayout.addView(messageView)
        scrollView.post {
            scrollView.fullScroll(ScrollView.FOCUS_DOWN)
        }
    }

    private fun addSenderMediaMessage(message: ChatModel) {
        val messageLayout: LinearLayout = chat_container
        val messageView: View =
            LayoutInflater.from(this)
                .inflate(R.layout.layout_chat_media_sender, chat_container, false)

        // For a video the thumbnail is loaded and the play icon is shown; for an image, or any
        // other non-text code, the message field itself is used as the image URL.
        val messageImage: String? = when (message.message_type) {
            IMAGE_TYPE -> {
                messageView.picVideoPlaySender.gone()
                message.message
            }
            VIDEO_TYPE -> {
                messageView.picVideoPlaySender.visible()
                message.thumbnail
            }
            else -> {
                messageView.picVideoPlaySender.gone()
                message.message
            }
        }
        // The action lambda hides the play icon; when loadImageFromUrl invokes it is decided
        // inside that helper.
        messageView.chat_sender_media.loadImageFromUrl(
            messageImage,
            action = {
                messageView.picVideoPlaySender.gone()
            }
        )
        // If created is null, the date text is set to null and stays blank.
        messageView.chat_sender_media_date_time.text = message.created?.let {
            dateInFormat(it, "yyyy-MM-dd HH:mm")
        }
        messageView.setOnClickListener {
            // The viewer uses its own codes, not this class's constants: a message of type "3"
            // (VIDEO_TYPE) is opened with "2", and every other type is opened with "1". The
            // message field is passed even for videos.
            startActivity(MediaViewingActivity.getIntent(this, if (message.message_type == VIDEO_TYPE) "2" else "1", message.message))
        }
        messageLayout.addView(messageView)
    }

    private fun addReceiverMessage(
        imageUrl: String?,
        message: String,
        dateTime: String
    ) {
        val messageLayout: LinearLayout = chat_container
        val messageView: View =
            LayoutInflater.from(this).inflate(R.layout.chat_receiver, chat_container, false)
        // The avatar is loaded only when a URL was supplied; otherwise the layout's default image
        // stays.
        imageUrl?.let {
            messageView.chat_receiver_photo.loadImageFromUrl(
                imageUrl,
                placeHolder = R.drawable.expert_placeholder
            )
        }
        messageView.chat_receiver_message_body.text = message
        messageView.chat_receiver_date_time.text =
            dateInFormat(dateTime, "yyyy-MM-dd HH:mm")
        messageLayout.addView(messageView)
    }

    private fun addReceiverMediaMessage(
        imageUrl: String?,
        message: ChatModel
    ) {
        val messageLayout: LinearLayout = chat_container
        val messageView: View =
            LayoutInflater.from(this)
                .inflate(R.layout.layout_chat_media_receiver, chat_container, false)
        imageUrl?.let {
            messageView.chat_receiver_media_photo.loadImageFromUrl(
                imageUrl,
                placeHolder = R.drawable.expert_placeholder
            )
        }

        // Same selection as the sender side: type "3" shows the thumbnail with the play icon, and
        // every other type loads message directly with the icon hidden.
        val messageImage: String? = when (message.message_type) {
            IMAGE_TYPE -> {
                messageView.picVideoPlayReceiver.gone()
                message.message
            }
            VIDEO_TYPE -> {
                messageView.picVideoPlayReceiver.visible()
                message.thumbnail
            }
            else -> {
                messageView.picVideoPlayReceiver.gone()
                message.message
            }
        }
        messageView.chat_receiver_media.loadImageFromUrl(
            messageImage,
            action = {
                messageView.picVideoPlayReceiver.gone()
            }
        )
        messageView.chat_receiver_media_date_time.text = message.created?.let {
            dateInFormat(it, "yyyy-MM-dd HH:mm")
        }
        messageView.setOnClickListener {
            // Uses the same viewer-code mapping as the sender row, so "3" becomes "2" and anything
            // else becomes "1".
            startActivity(MediaViewingActivity.getIntent(this, if (message.message_type == VIDEO_TYPE) "2" else "1", message.message))
        }

        messageLayout.addView(messageView)
    }

    /**
     * Each request code below is paired with one picker launched in onOptionClicked, and each
     * result is read from that picker's own path extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        //Image Picking
        if (requestCode == 42141 && resultCode == Activity.RESULT_OK) {
            // Only the first path is sent. The image picker is built with
            // allowMultipleImages(false).
            data?.getStringArrayListExtra("EXTRA_IMAGE_PATH")?.let {
                chatViewModel.sendMediaMessageToServer(it[0], IMAGE_TYPE)
            }
        }

        //Video Picking
        if (requestCode == 53213 && resultCode == Activity.RESULT_OK) {
            data?.getStringArrayListExtra("EXTRA_VIDEO_PATH")?.let {
                // The local video file path is passed with VIDEO_TYPE, so the row is drawn with a
                // thumbnail and play icon once it comes back through chatModel.
                chatViewModel.sendMediaMessageToServer(it[0], VIDEO_TYPE)
            }
        }
    }
}
