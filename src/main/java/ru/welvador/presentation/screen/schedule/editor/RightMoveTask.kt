package ru.welvador.presentation.screen.schedule.editor

// Posted while a dragged item hovers over the right edge zone.
abstract class RightMoveTask : Runnable
