/*
 * Shows one program's details by choosing a fragment from the launching intent. It reads the
 * program fields from the intent extras and picks the workout or nutrition details fragment by
 * program type. It then passes the fields on as fragment arguments under the same keys, and puts
 * that fragment into the holder.
 */
package com.draravio.ftnshub.feature.program.plan

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.draravio.ftnshub.R
import com.draravio.ftnshub.feature.program.nutrition.NutritionDetailsFragment

class ProgramDetailsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_program_details)

        findViewById<ImageView>(R.id.btn_close_activity).setOnClickListener {
            finish()
        }

        initDisplayedFragment()
    }

    private fun initDisplayedFragment() {
        // getStringExtra returns null for an absent extra, and such nulls are copied into the
        // fragment arguments as they are.
        val programType = intent.getStringExtra("PROGRAM_TYPE")
        val forceUserType = intent.getStringExtra("FORCE_USER_TYPE")
        val programName = intent.getStringExtra("PROGRAM_NAME")
        val programId = intent.getStringExtra("PROGRAM_ID")
        val programImage = intent.getStringExtra("PROGRAM_IMAGE")
        // Defaults to false when the launcher did not set this extra.
        val isFreeWorkout = intent.getBooleanExtra("IS_FREE_WORKOUT", false)

        // "0" is a workout program, "1" a nutrition program
        val showingFragment = when (programType) {
            "0" -> {
                // A null or unknown program type takes the else branch, which builds this same
                // workout fragment.
                ProgramDetailsFragment()
            }
            "1" -> {
                NutritionDetailsFragment()
            }
            else -> ProgramDetailsFragment()
        }

        // The argument keys repeat the intent keys so the fragment reads the same names; the
        // program type itself is not forwarded.
        val bundle = Bundle().apply {
            putString("PROGRAM_ID", programId)
            putString("PROGRAM_NAME", programName)
            putString("PROGRAM_IMAGE", programImage)
            putString("FORCE_USER_TYPE", forceUserType)
            putBoolean("IS_FREE_WORKOUT", isFreeWorkout)
        }
        // Arguments are attached before the transaction so the fragment has them when it is
        // created.
        showingFragment.arguments = bundle

        // replace removes any fragment already in the holder before adding this one, and commit
        // schedules the change rather than running it at once.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentHolder, showingFragment)
            .commit()
    }

}
