/*
 * Defines the map screen's view and controller pair: the controller owns the category list and the
 * location-permission flow, and calls back into the view with results.
 */
package ru.welvador.presentation.screen.map

import ru.welvador.domain.model.MapCategory
import ru.welvador.presentation.common.BaseContract
import ru.welvador.presentation.resolution.UiResolution

interface MapContract : BaseContract {

    interface View : BaseContract.View<Controller> {
        val uiResolution: UiResolution

        fun setDefaultCategory(category: MapCategory)
        /**
         * Signals that the controller's mapCategoryList was refilled; the view reads it there.
         */
        fun mapCategoryListLoaded()
        fun showRequestAccessLocationMessage()
        fun updateUserLocation()
    }

    interface Controller : BaseContract.Controller<View> {
        val mapCategoryList: List<MapCategory>

        fun onNavigationPressed()
        fun onGiveAccessLocationPressed()
        fun onMapReady()
    }
}
