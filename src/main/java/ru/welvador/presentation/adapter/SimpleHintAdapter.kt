package ru.welvador.presentation.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

/**
 * Like SimpleAdapter, except that the item at hintPosition (default 0) is drawn by createHintView
 * and every other item by createView. Because getDropDownView calls getView, the hint styling
 * shows in the drop-down list as well.
 */
class SimpleHintAdapter<T>(
    private val data: List<T>,
    private val hintPosition: Int = 0,
    private val createView: (View?, ViewGroup, T) -> View,
    private val createHintView: (View?, ViewGroup, T) -> View
) : BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?)
            = parent?.let {
                // If hintPosition is outside 0 until size, no row matches and every row uses
                // createView.
                if (position == hintPosition) {
                    createHintView.invoke(convertView, it, getItem(position))
                } else {
                    createView.invoke(convertView, it, getItem(position))
                }
            }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?)
            = getView(position, convertView, parent)

    override fun getItem(position: Int) = data[position]

    /**
     * Equal items produce the same hash-based ID.
     */
    override fun getItemId(position: Int) = data[position].hashCode().toLong()

    override fun getCount() = data.size
}
