package ru.welvador.presentation.resolution

/**
 * Этот интерфейс используется обработчиком ответов REST API.
 */
interface UiResolver {
    /**
     * Отображать сообщение, эквивалентное заданному строковому ресурсу.
     */
    fun showMessage(messageRes: Int)

    /**
     * Отображать текстовое сообщение.
     */
    fun showMessage(message: String)

    /**
     * Отображать сообщение [messageRes] c возможностью вызова callback-функции [callback] путем
     * нажатия на действие, описание которого задано строковым ресурсом с идентификатором
     * [actionRes].
     */
    fun showMessageWithAction(messageRes: Int, actionRes: Int, callback: () -> Unit)

    /**
     * Отображать сообщение [message] c возможностью вызова callback-функции [callback] путем
     * нажатия на действие [action].
     */
    fun showMessageWithAction(message: String, action: String, callback: () -> Unit)
}
