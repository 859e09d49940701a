package ru.welvador.domain.model

val Lecturer.simpleName: String
    get() {
        val firstInitialPart = firstName.firstOrNull()
            ?.let { "$it." } ?: ""
        // The middle initial appears only after a first initial; empty parts still leave their
        // separating spaces.
        val middleInitialPart = middleName.firstOrNull()
            ?.takeIf { firstInitialPart.isNotEmpty() }
            ?.let { "$it." } ?: ""
        return "$lastName $firstInitialPart $middleInitialPart"
    }

/**
 * There are always two dots, so empty names give "..".
 */
val Lecturer.initialsOfName: String
    get() = buildString {
        append(firstName.firstOrNull() ?: "")
        append('.')
        append(middleName.firstOrNull() ?: "")
        append('.')
    }

/**
 * Полное имя: фамилия, имя, отчество
 */
val Lecturer.fullName: String
    get() = "$lastName $firstName $middleName"
