/*
 * Maps User values to and from rows of the SQLite User table, using the column names from
 * UserTable so that writing and reading agree.
 */
package ru.welvador.data.user

import android.content.ContentValues
import android.database.Cursor
import org.jetbrains.anko.db.MapRowParser
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.parseSingle
import ru.welvador.domain.model.User

val userToContentValuesMapper: (User) -> ContentValues = { user ->
    ContentValues().apply {
        put(UserTable.id, user.id)
        put(UserTable.userName, user.userName)
        put(UserTable.email, user.email)
        put(UserTable.firstName, user.firstName)
        put(UserTable.middleName, user.middleName)
        put(UserTable.lastName, user.lastName)
    }
}

val userMapRowParser: MapRowParser<User> = object : MapRowParser<User> {
    // Each of the six columns is cast to a non-null String, so a NULL cell throws; the three list
    // fields are always null because the table stores none of them.
    override fun parseRow(columns: Map<String, Any?>): User = User(
        columns[UserTable.id] as String,
        columns[UserTable.userName] as String,
        columns[UserTable.email] as String,
        columns[UserTable.firstName] as String,
        columns[UserTable.middleName] as String,
        columns[UserTable.lastName] as String,
        null,
        null,
        null
    )

}

val cursorToUserListMapper: (Cursor) -> List<User> = { cursor -> cursor.parseList(userMapRowParser) }

val cursorToUserMapper: (Cursor) -> User = { cursor -> cursor.parseSingle(userMapRowParser) }

/**
 * Returns true only when the cursor has at least one row, so it works as an exists check, and it
 * leaves the cursor on the first row.
 */
val cursorToBooleanMapper: (Cursor) -> Boolean = { cursor -> cursor.moveToFirst() }
