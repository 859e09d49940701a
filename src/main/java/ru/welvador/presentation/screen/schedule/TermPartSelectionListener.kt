package ru.welvador.presentation.screen.schedule

import ru.welvador.domain.model.Group
import ru.welvador.domain.model.TermPart

/**
 * Обработчик выбора части семестра для группы.
 * Передаёт выбор [controller]. Вызывается из [ScheduleView].
 */
class TermPartSelectionListener(
    private val controller: ScheduleContract.Controller,
) : (Group, Triple<Int, TermPart, Int>) -> Unit {
    /**
     * The group and the triple are forwarded as they are; nothing here reads or checks the
     * triple's two Int parts.
     */
    override fun invoke(
        group: Group,
        termPart: Triple<Int, TermPart, Int>,
    ) = controller.onTermPartSelected(group, termPart)
}
