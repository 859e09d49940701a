package ru.welvador.presentation.screen.schedule.editor

// Posted while a dragged item hovers over the top scroll zone.
abstract class ScrollUpTask : Runnable
