/*
 * Answers any query on a URI ending in calendars with one fixed row shaped to the caller's
 * projection, and any other query with an empty cursor. Inserts are kept under ids counting up
 * from 1, and deletes go by the id at the end of the URI.
 */
package ru.welvador.presentation.screen.settings

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.CalendarContract.Calendars

/**
 * Stands in for the device's calendar provider (authority com.android.calendar), which Robolectric
 * lacks: one account with one calendar; inserted events are kept in memory by id.
 */
class CalendarStandIn : ContentProvider() {
    /**
     * Public so a test can read what the app inserted and wait for deletes to empty it.
     */
    val events = linkedMapOf<Long, ContentValues>()
    private var nextId = 1L

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
        val calendar = mapOf(Calendars._ID to 7L, Calendars.CALENDAR_DISPLAY_NAME to "Учёба", Calendars.CALENDAR_COLOR to 0xFF3366,
            Calendars.ACCOUNT_NAME to "student@mail.example", Calendars.ACCOUNT_TYPE to "com.example")
        // Columns missing from the map come out null; _ID 7 is the calendar id the export test
        // expects on every event.
        return MatrixCursor(projection).apply { if (uri.lastPathSegment == "calendars") addRow(projection!!.map { calendar[it] }) }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = nextId++
        events[id] = ContentValues(values)
        return ContentUris.withAppendedId(uri, id)
    }

    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = if (events.remove(ContentUris.parseId(uri)) != null) 1 else 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    override fun getType(uri: Uri): String? = null
}
