package ru.welvador.presentation.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

/**
 * A BaseAdapter over a fixed list that hands view creation to two lambdas, one for the closed view
 * and one for drop-down rows. Each lambda gets the recycled view, the parent and the item. A null
 * parent returns null without calling either lambda.
 */
class SimpleAdapter<T>(
    private val data: List<T>,
    private val createView: (View?, ViewGroup, T) -> View,
    private val createDropDownView: (View?, ViewGroup, T) -> View
) : BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?)
            = parent?.let { createView.invoke(convertView, it, getItem(position)) }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?)
            = parent?.let { createDropDownView.invoke(convertView, it, getItem(position)) }

    override fun getItem(position: Int) = data[position]

    /**
     * IDs come from hash codes, so equal items share an ID.
     */
    override fun getItemId(position: Int) = data[position].hashCode().toLong()

    override fun getCount() = data.size
}
