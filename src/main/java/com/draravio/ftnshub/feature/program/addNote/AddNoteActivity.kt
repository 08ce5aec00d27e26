/*
 * Shows an exercise whose id, name and description arrive as intent extras, and lets the user send
 * a note and a weight for it. onCreate reads the extras before initViews, because the text views
 * and the submit handler use them. Submit hands the item id and the two raw field values to
 * ProgramDetailsViewModel. The activity then reacts only through LiveData: an error shows a
 * floating message, and a success shows one and closes the screen.
 */
package com.draravio.ftnshub.feature.program.addNote

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.draravio.ftnshub.R
import com.draravio.ftnshub.feature.program.plan.ProgramDetailsViewModel
import com.draravio.ftnshub.subfeatures.showErrorFloatingCafebar
import com.draravio.ftnshub.subfeatures.showSuccessFloatingCafebar

class AddNoteActivity : AppCompatActivity() {

    /**
     * Lazily obtained on first access, which is the bindViewModel call in onCreate. It is scoped
     * to this activity, so the same instance survives configuration changes.
     */
    private val programViewModel: ProgramDetailsViewModel by lazy {
        ViewModelProviders.of(this).get(ProgramDetailsViewModel::class.java)
    }

    private lateinit var itemId: String
    private lateinit var itemName: String
    private lateinit var itemDesc: String

    companion object {
        const val ITEM_ID = "ITEM_ID"
        const val ITEM_NAME = "ITEM_NAME"
        const val ITEM_DESC = "ITEM_DESC"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_note)

        itemId = intent.getStringExtra(ITEM_ID)
        itemName = intent.getStringExtra(ITEM_NAME)
        itemDesc = intent.getStringExtra(ITEM_DESC)

        initViews()
        bindViewModel()
    }

    private fun initViews() {
        val toolbarTitle: TextView = findViewById(R.id.cancelable_toolbar_title)
        toolbarTitle.text = "Add Note"

        val btnClose: ImageView = findViewById(R.id.btn_close_activity)
        btnClose.setOnClickListener {
            finish()
        }

        val btnSubmit: TextView = findViewById(R.id.noteSubmit)
        btnSubmit.setOnClickListener {
            // Both fields are read when the button is clicked, not at setup, and are sent
            // unchecked. Empty strings go to the view model as they are.
            programViewModel.sendNoteToServer(
                itemId,
                findViewById<EditText>(R.id.noteValue).text.toString(),
                findViewById<EditText>(R.id.weightValue).text.toString()
            )
        }

        val textExerciseName: TextView = findViewById(R.id.exerciseName)
        textExerciseName.text = itemName

        val textExerciseDesc: TextView = findViewById(R.id.exerciseDesc)
        textExerciseDesc.text = itemDesc
    }

    private fun bindViewModel() {
        programViewModel.error.observe(
            this,
            Observer {
                showErrorFloatingCafebar(this, it)
            }
        )

        programViewModel.inProgress.observe(
            this,
            Observer {
            }
        )

        programViewModel.success.observe(
            this,
            Observer {
                // The success message is shown before finish() so the feedback comes from this
                // screen as it closes.
                showSuccessFloatingCafebar(this, it)
                finish()
            }
        )
    }
}
