/*
 * Shows a note's details and its comment thread, and lets the user post new comments. The
 * NoteCommentInfo parcelable from the intent must be loaded first in onCreate, because the header,
 * the view model factory and the send handler all read it. The view model is built with the note's
 * secondUserId. Each chatList emission rebuilds the whole thread as sender or receiver bubbles and
 * scrolls to the newest one. A true success clears the input field. bindButtons runs before
 * commentsViewModel is assigned, which works only because the send listener reads it at click
 * time, after bindViewModel has run.
 */
package com.draravio.ftnshub.feature.program.note_comment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.NoteCommentInfo
import com.draravio.ftnshub.data.models.NotesCommentMode
import com.draravio.ftnshub.subfeatures.showErrorFloatingCafebar
import com.draravio.ftnshub.utils.dateInFormat
import com.draravio.ftnshub.utils.loadImageFromUrl
import de.hdodenhof.circleimageview.CircleImageView

class NoteCommentActivity : AppCompatActivity() {


    private lateinit var commentsViewModel: NoteCommentViewModel

    private lateinit var commentInfo: NoteCommentInfo

    companion object {
        const val COMMENT_INFO = "COMMENT_INFO"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_note_comment)

        // This extra is required, since every later step dereferences commentInfo.
        commentInfo = intent.getParcelableExtra(COMMENT_INFO)

        val title: TextView = findViewById(R.id.cancelable_toolbar_title)
        title.text = "Comments"

        initNoteInfoViews()
        bindButtons()
        bindViewModel()
    }

    private fun initNoteInfoViews() {
        val textExerciseName: TextView = findViewById(R.id.noteCommentExerciseName)
        textExerciseName.text = "Exercise Name:- ${commentInfo.titleExercise}"

        val textFileName: TextView = findViewById(R.id.noteCommentFileName)
        textFileName.text = "File Name:- ${commentInfo.fileName}"

        val textNotes: TextView = findViewById(R.id.noteCommentNotes)
        textNotes.text = "Notes:- ${commentInfo.notes}"
    }

    private fun bindViewModel() {
        // A factory is needed because the view model takes secondUserId as a constructor argument.
        // ViewModelProviders keeps the instance across configuration changes.
        commentsViewModel = ViewModelProviders.of(
            this,
            NoteCommentViewModelFactory(commentInfo.secondUserId)
        )
            .get(NoteCommentViewModel::class.java)

        commentsViewModel.error.observe(this, Observer {
            showErrorFloatingCafebar(this, it)
        })

        commentsViewModel.inProgress.observe(this, Observer {

        })

        commentsViewModel.success.observe(this, Observer {
            // A false value leaves the typed text in place, so the user can resend it.
            if (it) {
                val edtMessage: EditText = findViewById(R.id.messageEditField)
                edtMessage.setText("")
            }
        })


        commentsViewModel.chatList.observe(this, Observer {
            initViews(it)
        })
    }

    private fun initViews(chatList: List<NotesCommentMode>?) {
        val chatContainer: LinearLayout = findViewById(R.id.chat_container)
        // Each emission carries the full list, so old bubbles are removed first. Without this,
        // every update would duplicate the thread. A null list leaves the container empty.
        chatContainer.removeAllViews()

        chatList?.let {
            // A message whose user2id equals the note's secondUserId is drawn as a sender bubble
            // without a photo. Any other message is drawn as a receiver bubble with an optional
            // avatar. Every message must have a non-null comment and created value.
            it.forEach { message ->
                if (message.user2id == commentInfo.secondUserId) {
                    addSenderMessage(message.comment!!, message.created!!)
                } else {
                    addReceiverMessage(message.user_image, message.comment!!, message.created!!)
                }
            }
        }

        val scrollView: ScrollView = findViewById(R.id.scrollView)
        // Posting defers the scroll until the newly added bubbles have been laid out. Otherwise
        // the view would scroll to the old bottom.
        scrollView.post {
            scrollView.fullScroll(View.FOCUS_DOWN)
        }
    }

    private fun bindButtons() {
        val btnClose: ImageView = findViewById(R.id.btn_close_activity)
        btnClose.setOnClickListener {
            finish()
        }

        val btnSend: ImageView = findViewById(R.id.btn_chat_send_message)
        btnSend.setOnClickListener {
            val messageEdt: EditText = findViewById(R.id.messageEditField)
            // Only a fully empty field is skipped. A whitespace-only message such as "  " is still
            // sent, and notificationId must be non-null.
            if (messageEdt.text.toString().isNotEmpty()) {
                commentsViewModel.sendComment(
                    commentInfo.notificationId!!,
                    findViewById<EditText>(R.id.messageEditField).text.toString()
                )
            }
        }
    }

    private fun addSenderMessage(message: String, dateTime: String) {
        val chatContainer: LinearLayout = findViewById(R.id.chat_container)
        // The container is passed so the bubble gets the correct layout params, but attachToRoot
        // is false. The view is therefore added explicitly below, in list order.
        val chatSender = LayoutInflater.from(this).inflate(
            R.layout.chat_sender,
            findViewById<LinearLayout>(R.id.chat_container)
            , false
        )
        val messageBody: TextView = chatSender.findViewById(R.id.chat_sender_message_body)
        messageBody.text = message

        val messageTime: TextView = chatSender.findViewById(R.id.chat_sender_date_time)
        messageTime.text = dateInFormat(dateTime, "yyyy-MM-dd HH:mm")


        chatContainer.addView(chatSender)

        val scrollView: ScrollView = findViewById(R.id.scrollView)
        scrollView.post {
            scrollView.fullScroll(View.FOCUS_DOWN)
        }
    }

    private fun addReceiverMessage(imageUrl: String?, message: String, dateTime: String) {
        val chatContainer: LinearLayout = findViewById(R.id.chat_container)
        val chatReceiver = LayoutInflater.from(this).inflate(
            R.layout.chat_receiver,
            findViewById<LinearLayout>(R.id.chat_container)
            , false
        )

        // With a null URL nothing is loaded, and the layout's default image stays in place.
        imageUrl?.let {
            val profileImage: CircleImageView = chatReceiver.findViewById(R.id.chat_receiver_photo)
            profileImage.loadImageFromUrl(it, placeHolder = R.drawable.expert_placeholder)
        }

        val messageBody: TextView = chatReceiver.findViewById(R.id.chat_receiver_message_body)
        messageBody.text = message

        val messageTime: TextView = chatReceiver.findViewById(R.id.chat_receiver_date_time)
        messageTime.text = dateInFormat(dateTime, "yyyy-MM-dd HH:mm")

        chatContainer.addView(chatReceiver)
    }
}
