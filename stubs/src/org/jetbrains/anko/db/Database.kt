// Stands in for Anko's SQLite helpers in org.jetbrains.anko.db (Anko is not served by any registry):
// only the members the app calls: createTable, dropTable, transaction, delete, select.
package org.jetbrains.anko.db

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/** CREATE TABLE [IF NOT EXISTS] from (column name, column type) pairs. */
fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    val ifNot = if (ifNotExists) "IF NOT EXISTS " else ""
    val definitions = columns.joinToString(", ") { (name, type) -> "${quoteName(name)} ${type.definition}" }
    execSQL("CREATE TABLE $ifNot${quoteName(tableName)} ($definitions)")
}

fun SQLiteDatabase.dropTable(tableName: String, ifExists: Boolean = false) {
    execSQL("DROP TABLE ${if (ifExists) "IF EXISTS " else ""}${quoteName(tableName)}")
}

/** Runs [code] in a transaction: committed when it returns, rolled back when it throws (the exception goes on). */
fun SQLiteDatabase.transaction(code: SQLiteDatabase.() -> Unit) {
    // Anko's transaction also catches its TransactionAbortException, rolling back without
    // rethrowing; here every exception goes on after the rollback.
    beginTransaction()
    try {
        code()
        setTransactionSuccessful()
    } finally {
        endTransaction()
    }
}

/**
 * Deletes the rows matching [whereClause] (all rows when it is empty). Each `{name}` placeholder in the clause
 * is bound to the value paired with that name in [args].
 */
fun SQLiteDatabase.delete(tableName: String, whereClause: String = "", vararg args: Pair<String, Any>): Int {
    val (selection, selectionArgs) = bindPlaceholders(whereClause, args)
    return delete(tableName, selection.ifEmpty { null }, selectionArgs)
}

fun SQLiteDatabase.select(tableName: String): SelectQueryBuilder = SelectQueryBuilder(this, tableName)

class SelectQueryBuilder(private val db: SQLiteDatabase, private val tableName: String) {
    private var selection: String? = null
    private var selectionArgs: Array<String>? = null

    /** WHERE clause whose `{name}` placeholders are bound to the values paired with those names. */
    fun whereArgs(select: String, vararg args: Pair<String, Any>): SelectQueryBuilder {
        val (clause, clauseArgs) = bindPlaceholders(select, args)
        selection = clause
        selectionArgs = clauseArgs
        return this
    }

    /** Runs the query, hands the cursor to [f] and closes it afterwards. */
    fun <T> exec(f: Cursor.() -> T): T =
        db.query(tableName, null, selection, selectionArgs, null, null, null).use { it.f() }
}

private val placeholder = Regex("\\{([^{}]+)\\}")

/** Turns each `{name}` of [clause] into `?` and returns the bound values in the order they occur. */
internal fun bindPlaceholders(clause: String, args: Array<out Pair<String, Any>>): Pair<String, Array<String>> {
    // Values are bound as text arguments, where Anko writes them into the SQL itself, strings
    // quoted and escaped, numbers bare; so a 5 reaches SQLite as the text '5'.
    val values = args.toMap()
    val bound = mutableListOf<String>()
    val sql = placeholder.replace(clause) { match ->
        val name = match.groupValues[1]
        if (!values.containsKey(name)) throw IllegalStateException("Can't find a value for the key $name")
        bound += when (val value = values.getValue(name)) {
            is Boolean -> if (value) "1" else "0"
            else -> value.toString()
        }
        "?"
    }
    return sql to bound.toTypedArray()
}

private fun quoteName(name: String) = "`" + name.replace("`", "``") + "`"
