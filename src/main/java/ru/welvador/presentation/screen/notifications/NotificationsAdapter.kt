/*
 * Binds a list of notifications to a RecyclerView, one NotificationsItemView per row, and reports
 * row taps to the caller by list position. The list and tap callback come in through the
 * constructor and are read on each bind. One date formatter is shared by every row.
 */
package ru.welvador.presentation.screen.notifications

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.setTextColorResource
import org.jetbrains.anko.wrapContent
import ru.welvador.R
import ru.welvador.domain.model.Notification
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NotificationsAdapter(
    private val notificationList: List<Notification>,
    private val pressedListener: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Shows only the day, so two notifications from the same day get the same date text.
     */
    private val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())

    override fun getItemCount() = notificationList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        NotificationItemHolder(NotificationsItemView(parent.context))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NotificationItemHolder) {
            holder.view.apply {
                val notification = notificationList[position]

                // The listener is set again on each bind because holders are reused, so it reports
                // the position this row was last bound for.
                setOnClickListener { pressedListener(position) }

                // Unread rows use onSecondary and read rows use text_gray. The same color goes to
                // the author, title, text and date.
                val textColor = if (!notification.isRead) R.color.onSecondary else R.color.text_gray

                // Incoming rows show the author and outgoing rows show the receiver.
                notificationAuthor.text =
                    if (notification.isIncoming) notification.author else notification.receiver
                notificationAuthor.setTextColorResource(textColor)
                notificationTitle.text = notification.title
                notificationTitle.setTextColorResource(textColor)
                // Only the start drawable is set. Passing null clears a marker left by an earlier
                // bind of a recycled view, so read rows and outgoing unread rows show none.
                notificationTitle.setCompoundDrawablesWithIntrinsicBounds(
                    if (!notification.isRead && notification.isIncoming) notRead else null,
                    null,
                    null,
                    null
                )
                notificationText.text = notification.text
                notificationText.setTextColorResource(textColor)
                // Date(Long) reads creationDate as milliseconds since the epoch.
                notificationStartTime.text = dateFormat.format(Date(notification.creationDate))
                notificationStartTime.setTextColorResource(textColor)
            }
        }
    }

    class NotificationItemHolder(val view: NotificationsItemView) :
        RecyclerView.ViewHolder(view) {
        init {
            // Rows fill the list's width and take their height from their content.
            itemView.layoutParams =
                RecyclerView.LayoutParams(matchParent, wrapContent)
        }
    }
}
