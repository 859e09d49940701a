package ru.welvador.presentation.screen.schedule.editor

// Posted while a dragged item hovers over the left edge zone.
abstract class LeftMoveTask : Runnable
