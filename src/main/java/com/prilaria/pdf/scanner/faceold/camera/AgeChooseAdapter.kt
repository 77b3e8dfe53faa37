/*
 * Shows a row of age choices as round labels in a RecyclerView, sized so every item fits across
 * the screen width. The constructor works out one item size and two ring drawables that all rows
 * share. Each bind wraps those rings in a selector keyed on the selected state, so a chosen item
 * gets the bright ring and a second text line. Clicks pass the item and its position to the
 * optional listener, and the adapter itself changes nothing on click.
 */
package com.prilaria.pdf.scanner.faceold.camera

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.prilaria.pdf.scanner.R
import com.prilaria.pdf.scanner.faceold.face.bean.FaceAgeItem
import com.prilaria.pdf.scanner.util.DensityUtil

class AgeChooseAdapter(private val context: Context,
                       ages: ArrayList<FaceAgeItem>?,
                       private val listener: OnAgeClickListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val TAG = javaClass.simpleName
    private var ages: ArrayList<FaceAgeItem>? = null

    private var itemSize = 0

    private val unselectedBackground = GradientDrawable()

    private val selectedBackground = GradientDrawable()

    init {
        // Must come before the itemCount check, because getItemCount reads this field; with a null
        // or empty list the block is skipped, itemSize stays 0 and the rings get no stroke.
        this.ages = ages
        if(itemCount > 0) {
            // Screen width split evenly, less 10dp per item, e.g. a 1080px screen, 4 ages and 10dp
            // = 30px gives 270 - 30 = 240px.
            itemSize = (DensityUtil.getScreenWidth(context) / itemCount - DensityUtil.dpToPx(10f))
            // Half the side as corner radius turns the square label into a circle.
            unselectedBackground.cornerRadius = (itemSize * 1.0f / 2)

            unselectedBackground.setStroke(DensityUtil.dpToPx(3f), ContextCompat.getColor(context, R.color.white_tran28))
            selectedBackground.cornerRadius = (itemSize * 1.0f / 2)
            selectedBackground.setStroke(DensityUtil.dpToPx(3f), ContextCompat.getColor(context, R.color.white))
        }
    }

    fun getListener(): OnAgeClickListener? {
        return listener
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = View.inflate(context, R.layout.old_item_choose_age, null)

        return AgeViewHolder(itemView)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val age = ages!![position]
        val tvAge = holder.itemView.findViewById<AppCompatTextView>(R.id.tv_age)
        // A chosen item shows "+age" with the year word on a second line; others show only "+age".
        tvAge.text = if(age.isChoose) "+" + age.age + '\n' + context.resources.getString(R.string.year) else "+" + age.age
        tvAge.width = itemSize
        tvAge.height = itemSize
        tvAge.isSelected = age.isChoose
        val stateListDrawable = StateListDrawable()
        stateListDrawable.addState(intArrayOf(android.R.attr.state_selected), selectedBackground)
        // The empty state set matches any state, so it must be added after the selected entry,
        // since the selector uses the first entry that matches.
        stateListDrawable.addState(IntArray(0), unselectedBackground)
        tvAge.background = stateListDrawable
        // Age and position are captured at bind time, so the listener gets the values this row was
        // last bound with.
        holder.itemView.setOnClickListener { listener?.onItemClick(it, age, position) }
    }

    override fun getItemCount(): Int {
        return if(ages != null) ages!!.size else 0
    }

    inner class AgeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface OnAgeClickListener {
        fun onItemClick(v: View, faceAgeItem: FaceAgeItem, position: Int)
    }
}
