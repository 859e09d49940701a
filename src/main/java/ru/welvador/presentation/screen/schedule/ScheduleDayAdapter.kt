/*
 * Shows one ScheduleDay as a flat list. It wraps a ScheduleAdapter built over that single day and
 * forwards count, row creation and binding to that adapter's section 0.
 */
package ru.welvador.presentation.screen.schedule

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.welvador.presentation.viewmodel.ScheduleDay

/**
 * Lists the events of one day, without a day header: rows are built and bound as in ScheduleAdapter.
 */
class ScheduleDayAdapter(day: ScheduleDay) : RecyclerView.Adapter<ScheduleAdapter.ScheduleItemViewHolder>() {

    /**
     * The empty lambda is the ScheduleAdapter's last argument, so that callback does nothing here.
     */
    private val dayAdapter = ScheduleAdapter(listOf(day)) {}

    override fun getItemCount(): Int = dayAdapter.getNumberOfItemsInSection(0)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = dayAdapter.onCreateItemViewHolder(parent, 0)

    override fun onBindViewHolder(holder: ScheduleAdapter.ScheduleItemViewHolder, position: Int) =
        dayAdapter.onBindItemViewHolder(holder, 0, position, 0)
}
