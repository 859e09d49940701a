package ru.welvador.presentation.screen.schedule.editor

// Posted while a dragged item hovers over the bottom scroll zone.
abstract class ScrollDownTask : Runnable
