/*
 * Lets a coach edit a list of meals, each a row with a name field and a quantity field, and
 * returns them to the calling screen as one AddProgramTask. onCreate reads the week and day
 * indexes and an optional existing task from the intent. It then either rebuilds one row per
 * newline-separated meal or adds a single empty row. Every inflated row is kept in mealsViewGroup,
 * which the validation and result methods read by child position, 0 for the name and 1 for the
 * quantity. On submit, filled rows are joined back into newline-separated strings and returned
 * with RESULT_OK.
 */
package com.draravio.ftnshub.feature.coachaddplans.nutrition

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.AddProgramTask
import com.draravio.ftnshub.subfeatures.showErrorFloatingCafebar
import com.draravio.ftnshub.utils.hideKeyboard

class AddNutritionActivity : AppCompatActivity() {

    private lateinit var mealsViewGroup: MutableList<ConstraintLayout>

    private var weekIndex = 0
    /**
     * Holds whatever day index the caller passed, or 999 when the extra is absent, and is sent
     * back unchanged in the result.
     */
    private var dayOfWeekIndex = 999

    /**
     * Refilled by getMealsFromInjectedViews right before the result is built, so both lists stay
     * index-aligned, one entry per kept row.
     */
    private lateinit var mealsNameList: MutableList<String>
    private lateinit var mealsQuantityList: MutableList<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_nutrition)
        this.findViewById<TextView>(R.id.cancelable_toolbar_title).text =
            getString(R.string.str_add_items)
        dayOfWeekIndex = intent.getIntExtra("DAY_OF_WEEK_INDEX", 999)
        weekIndex = intent.getIntExtra("WEEK_INDEX", 0)
        mealsViewGroup = mutableListOf()
        mealsNameList = mutableListOf()
        mealsQuantityList = mutableListOf()

        if (intent.hasExtra("TASK_MEAL_KEY")) {
            // When the key is present, the extra must be an AddProgramTask whose title and
            // description are both non-null.
            val addProgramTask = intent.getParcelableExtra<AddProgramTask>("TASK_MEAL_KEY")!!
            val mealsNameAsString = addProgramTask.title!!
            val mealsQuantityAsString = addProgramTask.description!!
            injectAddItemsWithData(mealsNameAsString, mealsQuantityAsString)
        } else {
            injectAddItems()
        }

        bindButton()
    }

    private fun bindButton() {
        this.findViewById<ImageView>(R.id.btn_close_activity).setOnClickListener {
            finish()
        }
        this.findViewById<TextView>(R.id.btn_add_another_item).setOnClickListener {
            hideKeyboard(this)
            // A new row is added only when every existing row has both fields non-blank, so an
            // unfinished row can't be left behind by adding another.
            if (hasEmptyFields()) {
                showErrorFloatingCafebar(
                    this,
                    getString(R.string.str_please_fill_empty_fields_first)
                )
            } else injectAddItems()
        }
        this.findViewById<TextView>(R.id.btn_submit_nutrition).setOnClickListener {
            // Fully empty rows pass this check; only rows with exactly one field filled block
            // submission.
            if (isValidMealList()) makeResultIntent() else {
                showErrorFloatingCafebar(
                    this,
                    getString(R.string.str_please_fill_name_and_quantity_for_a_meal)
                )
            }
        }
    }


    private fun injectAddItems() {
        val addedMealView = LayoutInflater.from(this).inflate(
            R.layout.item_add_nutrition_meal,
            null
        ) as ConstraintLayout
        val mealsContainer =
            this.findViewById<LinearLayout>(R.id.edit_meals_container)
        mealsContainer.addView(addedMealView)
        mealsViewGroup.add(addedMealView)
    }

    private fun injectAddItemsWithData(
        mealsNameAsString: String,
        mealsQuantityAsString: String
    ) {
        // For example, title "Oats\nEggs" with description "50g\n3" gives two rows, Oats/50g and
        // Eggs/3. Quantities are looked up by meal index, so the description needs at least as
        // many lines as the title.
        val listOfMeals = mealsNameAsString.splitToSequence("\n").toList()
        val listOfQuantity = mealsQuantityAsString.splitToSequence("\n").toList()
        listOfMeals.forEachIndexed { index, meal ->
            val addedMealView = LayoutInflater.from(this).inflate(
                R.layout.item_add_nutrition_meal,
                null
            ) as ConstraintLayout
            val mealsContainer =
                this.findViewById<LinearLayout>(R.id.edit_meals_container)
            mealsContainer.addView(addedMealView)
            // Relies on the row layout having the name EditText as child 0 and the quantity
            // EditText as child 1.
            val mealName = addedMealView.getChildAt(0) as EditText
            mealName.setText(meal)
            val mealQuantity = addedMealView.getChildAt(1) as EditText
            mealQuantity.setText(listOfQuantity[index])
            mealsViewGroup.add(addedMealView)
        }
    }

    private fun getMealsFromInjectedViews() {
        mealsNameList.clear()
        mealsQuantityList.clear()
        mealsViewGroup.forEach { mealView ->
            val mealName = (mealView.getChildAt(0) as EditText).text.toString().trim()
            val mealQuantity = (mealView.getChildAt(1) as EditText).text.toString().trim()
            // Values are trimmed and kept only if both are non-blank. After isValidMealList has
            // passed, the only rows dropped here are fully empty ones.
            if (mealName.isNotEmpty() && mealQuantity.isNotEmpty()) {
                mealsNameList.add(mealName)
                mealsQuantityList.add(mealQuantity)
            }
        }
    }

    private fun makeResultIntent() {
        getMealsFromInjectedViews()
        // Names become the title and quantities the description, joined with newlines; the other
        // seven fields are empty strings.
        val addProgramTask = AddProgramTask(
            mealsNameList.joinToString("\n"),
            mealsQuantityList.joinToString("\n"),
            "",
            "",
            "",
            "",
            "",
            "",
            ""
        )

        val data = Intent().apply {
            putExtra("WEEK_INDEX", weekIndex)
            putExtra("DAY_OF_WEEK_INDEX", dayOfWeekIndex)
            putExtra("MEAL_ADDED_KEY", addProgramTask)
        }
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    private fun isValidMealList(): Boolean {
        mealsViewGroup.forEach { mealView ->
            val mealName = (mealView.getChildAt(0) as EditText).text
            val mealQuantity = (mealView.getChildAt(1) as EditText).text
            // Name "Rice" with a blank quantity makes the first test true and the second false, so
            // the list is invalid. Two blank fields make the first test false, so that row is
            // ignored.
            val isInvalid = hasMealOrQuantity(mealName, mealQuantity)
                    && !mealHasQuantityAndViceVersa(mealName, mealQuantity)
            if (isInvalid) return false
        }
        return true
    }

    private fun hasMealOrQuantity(mealName: Editable, mealQuantity: Editable): Boolean {
        return mealName.trim().isNotEmpty() || mealQuantity.trim().isNotEmpty()
    }

    private fun mealHasQuantityAndViceVersa(mealName: Editable, mealQuantity: Editable): Boolean {
        return mealName.trim().isNotEmpty() && mealQuantity.trim().isNotEmpty()
    }

    /**
     * Whitespace-only text counts as empty, and the first such field ends the scan with true. With
     * no rows, the result is false.
     */
    private fun hasEmptyFields(): Boolean {
        mealsViewGroup.forEach { mealView ->
            val mealName = (mealView.getChildAt(0) as EditText).text
            if (mealName.trim().isEmpty()) return true
            val mealQuantity = (mealView.getChildAt(1) as EditText).text
            if (mealQuantity.trim().isEmpty()) return true
        }
        return false
    }
}
