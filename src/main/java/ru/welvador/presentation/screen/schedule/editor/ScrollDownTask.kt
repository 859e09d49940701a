package ru.welvador.presentation.screen.schedule.editor

// Posted while a dragged item hovers over the bottom scroll zone.
internal abstract class ScrollDownTask : Runnable
