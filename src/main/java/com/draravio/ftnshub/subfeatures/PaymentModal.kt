/*
 * Shows a bottom sheet where the user picks one of three plan categories and one of three
 * durations, then hands a plan code, week code and price to the host. Each category button builds
 * a bundle of its label and three prices from the AllPlansPrices argument.
 * publishPaymentInfoFromBundle writes these into the radio labels and highlights that button. A
 * radio click parses its own label back into planType and price, so the label format and the
 * parsers must stay in step. The host must implement PaymentModalSheetListener, which onAttach
 * checks.
 */
package com.draravio.ftnshub.subfeatures

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.draravio.ftnshub.R
import com.draravio.ftnshub.data.models.AllPlansPrices
import com.draravio.ftnshub.data.models.PlanType
import com.draravio.ftnshub.data.models.WeekType
import com.draravio.ftnshub.utils.getDrawableCompat
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class PaymentModal : BottomSheetDialogFragment() {
    /**
     * These three fields are set only by a radio click. They are empty until then and reset to
     * empty on cancel and on dismiss.
     */
    private var planType: String = ""
    private var weekType: String = ""
    private var price: String = ""
    /**
     * Assigned in onAttach from the host context, before any view exists, so every click handler
     * can call it.
     */
    private lateinit var listener: PaymentModalSheetListener
    /**
     * Assigned in onViewCreated before any button is bound, because the category click handlers
     * read it.
     */
    private lateinit var allPlansPrices: AllPlansPrices

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
        = inflater.inflate(R.layout.modal_payment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The argument key "PLAN_TYPE" must hold an AllPlansPrices parcel; if it is absent, the !!
        // throws here.
        allPlansPrices = arguments?.getParcelable<AllPlansPrices>("PLAN_TYPE")!!
        initViews()
        bindButtonsActions()
    }

    private fun initViews() {
        // Starts with no duration checked, so Next reports an error until the user picks one.
        requireView().findViewById<RadioGroup>(R.id.radioGroup).clearCheck()
    }

    private fun bindButtonsActions() {

        requireView().findViewById<Button>(R.id.bothBtn).setOnClickListener {
            // These keys are read back by publishPaymentInfoFromBundle to build the three radio
            // labels.
            val bundle = Bundle()
            bundle.putString("PLAN_TYPE", getString(R.string.str_training_and_nutrition))
            bundle.putString("PRICE_4_WEEKS", allPlansPrices.priceForBothFourWeekType)
            bundle.putString("PRICE_8_WEEKS", allPlansPrices.priceForBothEightWeekType)
            bundle.putString("PRICE_12_WEEKS", allPlansPrices.priceForBothTwelveWeekType)
            publishPaymentInfoFromBundle(bundle, TYPE_BOTH)
        }

        requireView().findViewById<Button>(R.id.nutritionBtn).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("PLAN_TYPE", getString(R.string.str_nutrition))
            bundle.putString("PRICE_4_WEEKS", allPlansPrices.priceForNutritionFourWeekType)
            bundle.putString("PRICE_8_WEEKS", allPlansPrices.priceForNutritionEightWeekType)
            bundle.putString("PRICE_12_WEEKS", allPlansPrices.priceForNutritionTwelveWeekType)
            publishPaymentInfoFromBundle(bundle, TYPE_NUTRITION)
        }

        requireView().findViewById<Button>(R.id.workoutBtn).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("PLAN_TYPE", getString(R.string.str_training))
            bundle.putString("PRICE_4_WEEKS", allPlansPrices.priceForWorkoutFourWeekType)
            bundle.putString("PRICE_8_WEEKS", allPlansPrices.priceForWorkoutEightWeekType)
            bundle.putString("PRICE_12_WEEKS", allPlansPrices.priceForWorkoutTwelveWeekType)
            publishPaymentInfoFromBundle(bundle, TYPE_PLAN);
        }

        requireView().findViewById<RadioButton>(R.id.payment_4_weeks).setOnClickListener {
            // If the label were "4 Weeks (Nutrition) L.E350", the plan code comes from "Nutrition"
            // and the price is "350".
            planType = getPlanTypeAsCode(requireView().findViewById<RadioButton>(R.id.payment_4_weeks).text.toString())
            weekType = WeekType.FourWeeks.type
            price = getPriceFromRadioText(requireView().findViewById<RadioButton>(R.id.payment_4_weeks).text.toString())
        }

        requireView().findViewById<RadioButton>(R.id.payment_8_weeks).setOnClickListener {
            planType = getPlanTypeAsCode(requireView().findViewById<RadioButton>(R.id.payment_8_weeks).text.toString())
            weekType = WeekType.EightWeeks.type
            price = getPriceFromRadioText(requireView().findViewById<RadioButton>(R.id.payment_8_weeks).text.toString())
        }

        requireView().findViewById<RadioButton>(R.id.payment_12_weeks).setOnClickListener {
            planType = getPlanTypeAsCode(requireView().findViewById<RadioButton>(R.id.payment_12_weeks).text.toString())
            weekType = WeekType.TwelveWeeks.type
            price = getPriceFromRadioText(requireView().findViewById<RadioButton>(R.id.payment_12_weeks).text.toString())
        }

        requireView().findViewById<TextView>(R.id.payment_modal_cancel).setOnClickListener {
            // Cancel clears the same state as onDismiss before closing.
            requireView().findViewById<RadioGroup>(R.id.radioGroup).clearCheck()
            planType = ""
            weekType = ""
            price = ""
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.payment_modal_next).setOnClickListener {
            // RadioGroup reports -1 when no button is checked.
            if(requireView().findViewById<RadioGroup>(R.id.radioGroup).checkedRadioButtonId != -1)
                // The sheet stays open after a valid choice; closing it is left to the host.
                listener.onPlanSelected(planType, weekType, price)
            else {
                dismiss()
                // context!! throws if the fragment is no longer attached when Next is tapped.
                showErrorFloatingCafebar(context!!, getString(R.string.str_select_a_plan_first))
            }
        }

        // Runs after all listeners are bound, so the sheet opens showing the combined plan's
        // prices and highlight.
        requireView().findViewById<Button>(R.id.bothBtn).performClick()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Every dismissal path clears the selection and the three fields.
        requireView().findViewById<RadioGroup>(R.id.radioGroup).clearCheck()
        planType = ""
        weekType = ""
        price = ""
        super.onDismiss(dialog)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails fast with ClassCastException if the host cannot receive onPlanSelected.
        listener = if(context is PaymentModalSheetListener)
            context
        else
            throw ClassCastException("$context Must implement PaymentModalSheetListener")
    }

    /**
     * The arguments parameter shadows Fragment.arguments. This is the category bundle, not the
     * AllPlansPrices parcel.
     */
    private fun publishPaymentInfoFromBundle(arguments: Bundle, sectionType: Int) {
        // The check is cleared when the category changes, so a checked radio never shows another
        // category's prices. Stale field values are not sent, because Next requires a checked
        // radio.
        requireView().findViewById<RadioGroup>(R.id.radioGroup).clearCheck()
        // The label format "<weeks> (<plan>) L.E<price>" is what getPlanTypeFromRadioText and
        // getPriceFromRadioText parse.
        requireView().findViewById<RadioButton>(R.id.payment_4_weeks).text =
            "${getString(R.string.str_4_weeks)} (${arguments.getString("PLAN_TYPE")}) L.E${arguments.getString("PRICE_4_WEEKS")}"

        requireView().findViewById<RadioButton>(R.id.payment_8_weeks).text =
            "${getString(R.string.str_8_weeks)} (${arguments.getString("PLAN_TYPE")}) L.E${arguments.getString("PRICE_8_WEEKS")}"

        requireView().findViewById<RadioButton>(R.id.payment_12_weeks).text =
            "${getString(R.string.str_12_weeks)} (${arguments.getString("PLAN_TYPE")}) L.E${arguments.getString("PRICE_12_WEEKS")}"

        // Exactly one category button gets payment_green_btn. Any unknown code falls to else,
        // which highlights bothBtn like TYPE_BOTH.
        when(sectionType) {
            TYPE_NUTRITION -> {
                requireView().findViewById<Button>(R.id.nutritionBtn).background = getDrawableCompat(R.drawable.payment_green_btn)
                requireView().findViewById<Button>(R.id.workoutBtn).background = getDrawableCompat(R.drawable.profile_buttons_bg)
                requireView().findViewById<Button>(R.id.bothBtn).background = getDrawableCompat(R.drawable.profile_buttons_bg)
            }
            TYPE_BOTH -> {
                requireView().findViewById<Button>(R.id.nutritionBtn).background = getDrawableCompat(R.drawable.profile_buttons_bg)
                requireView().findViewById<Button>(R.id.workoutBtn).background = getDrawableCompat(R.drawable.profile_buttons_bg)
                requireView().findViewById<Button>(R.id.bothBtn).background = getDrawableCompat(R.drawable.payment_green_btn)
            }
            TYPE_PLAN -> {
                requireView().findViewById<Button>(R.id.nutritionBtn).background = getDrawableCompat(R.drawable.profile_buttons_bg)
                requireView().findViewById<Button>(R.id.workoutBtn).background = getDrawableCompat(R.drawable.payment_green_btn)
                requireView().findViewById<Button>(R.id.bothBtn).background = getDrawableCompat(R.drawable.profile_buttons_bg)
            }
            else -> {
                requireView().findViewById<Button>(R.id.nutritionBtn).background = getDrawableCompat(R.drawable.profile_buttons_bg)
                requireView().findViewById<Button>(R.id.workoutBtn).background = getDrawableCompat(R.drawable.profile_buttons_bg)
                requireView().findViewById<Button>(R.id.bothBtn).background = getDrawableCompat(R.drawable.payment_green_btn)
            }
        }
    }

    // The price follows the "L.E" currency marker in the radio label
    private fun getPriceFromRadioText(radioText: String) = radioText.substringAfter("E")

    // The plan name sits between the parentheses of the radio label
    private fun getPlanTypeFromRadioText(radioText: String): String {
        // Example: "8 Weeks (Nutrition) L.E600" gives start 9 and end 18, so the result is
        // "Nutrition". If there is no ")", endIndex is -1 and substring throws.
        val startIndex: Int = radioText.indexOf("(") + 1
        val endIndex: Int = radioText.indexOf(")")
        return radioText.substring(startIndex, endIndex)
    }

    private fun getPlanTypeAsCode(planAsText: String): String {
        val planType =  getPlanTypeFromRadioText(planAsText)
        // The labels are compared with the same string resources used to build them, so the match
        // holds as long as both use one resource set. Any other text yields "".
        return when(planType) {
            getString(R.string.str_training_and_nutrition) -> PlanType.TrainingAndNutrition.type
            getString(R.string.str_nutrition) -> PlanType.Nutrition.type
            getString(R.string.str_training) -> PlanType.Training.type
            else -> ""
        }
    }

    /**
     * These codes only select which category button publishPaymentInfoFromBundle highlights.
     */
    companion object {
        private const val TYPE_BOTH = 1
        private const val TYPE_NUTRITION = 0
        private const val TYPE_PLAN = 2
    }
}
