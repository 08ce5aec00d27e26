/*
 * Provides a whole-number amount editor built from the view_price layout, with plus and minus
 * buttons that change the priceValue text by one. The value is stored only as the EditText's text.
 * getPriceValue returns that text as typed, even if it is not a number, and setPriceValue
 * overwrites it without checking. setCurrency changes only the label text.
 */
package com.draravio.ftnshub.views

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.draravio.ftnshub.R

class PriceView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 1
) :
    ConstraintLayout(context, attr, defStyle) {

    init {
        inflate(context, R.layout.view_price, this)
        initViews()
    }

    private fun initViews() {

        // Both buttons read empty or non-numeric text as zero. For example, "5" becomes "6".
        findViewById<ImageButton>(R.id.addAmount).setOnClickListener {
            findViewById<EditText>(R.id.priceValue).setText(
                ((findViewById<EditText>(
                    R.id.priceValue
                ).text.toString().toIntOrNull() ?: 0) + 1).toString()
            )
        }
        // With "0" or empty text, the result is -1, so takeIf returns null and the text stays as
        // it was. "3" becomes "2".
        findViewById<ImageButton>(R.id.removeAmount).setOnClickListener {

            // the amount never goes below zero
            ((findViewById<EditText>(R.id.priceValue).text.toString().toIntOrNull() ?: 0) - 1).takeIf { it >= 0 }
                ?.let {
                    findViewById<EditText>(R.id.priceValue).setText(
                       it.toString()
                    )
                }

        }
    }

    fun getPriceValue(): String {
       return  findViewById<EditText>(R.id.priceValue).text.toString()
    }

    fun setPriceValue(price:String){
        findViewById<EditText>(R.id.priceValue).setText(price)
    }

    fun setCurrency(currency: String) {
        findViewById<TextView>(R.id.currencyText).text = currency
    }
}
