// Stands in for Anko's column types and modifiers in org.jetbrains.anko.db (Anko is not served by any registry):
// only the ones the app calls (INTEGER, TEXT, PRIMARY_KEY, type + modifier).
package org.jetbrains.anko.db

class SqlType internal constructor(val definition: String) {
    operator fun plus(modifier: SqlTypeModifier): SqlType = SqlType("$definition ${modifier.modifier}")
    override fun toString() = definition
}

class SqlTypeModifier internal constructor(val modifier: String) {
    override fun toString() = modifier
}

val INTEGER: SqlType = SqlType("INTEGER")
val TEXT: SqlType = SqlType("TEXT")
val PRIMARY_KEY: SqlTypeModifier = SqlTypeModifier("PRIMARY KEY")
