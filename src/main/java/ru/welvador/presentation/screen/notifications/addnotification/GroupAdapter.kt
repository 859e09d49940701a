/*
 * Feeds a RecyclerView with one checkbox row per group and keeps the checked rows by position, so
 * their state survives view recycling; each tap updates that set, then reports the position to the
 * caller.
 */
package ru.welvador.presentation.screen.notifications.addnotification

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

import ru.welvador.domain.model.Group

class GroupAdapter(
    private val groupList: List<Group>,
    private val pressedListener: (position: Int) -> Unit
) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    private val checkedPositions = mutableSetOf<Int>()

    override fun getItemCount(): Int {
        return groupList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupItemHolder {
        val view = GroupItemView(parent.context)
        return GroupItemHolder(view)
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        if (holder is GroupItemHolder) {
            val item = groupList[position]
            with(holder.view) {
                groupCheckBox.text = item.name
                // A recycled view keeps the previous row's check state, so every bind resets it
                // from the set.
                groupCheckBox.isChecked = position in checkedPositions
                groupCheckBox.setOnClickListener {
                    // CheckBox flips isChecked before the click listener runs, so this reads the
                    // new state: tapping unchecked row 3 adds 3, then calls pressedListener(3).
                    if (groupCheckBox.isChecked) checkedPositions.add(position) else checkedPositions.remove(position)
                    pressedListener(position)
                }
            }
        }
    }

    class GroupItemHolder(val view: GroupItemView) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        init {
            // The row is built without a parent, so it gets RecyclerView layout params here: full
            // width, content height.
            itemView.layoutParams = androidx.recyclerview.widget.RecyclerView.LayoutParams(matchParent, wrapContent)
        }
    }

}
