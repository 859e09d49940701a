package ru.welvador.presentation.decoration

import androidx.recyclerview.widget.RecyclerView

// Возвращает true, если разделитель под элементом на этой позиции нужно показать
typealias VisibilityProvider = (position: Int, recyclerView: RecyclerView) -> Boolean
