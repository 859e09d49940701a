/*
 * Builds a screen with a toolbar and a Google map using Anko, and forwards the host's lifecycle
 * callbacks (onViewCreated, onAttach, onDetach, onDestroyView, saveViewState) to the embedded
 * MapView. The controller drives the content. After categories load, mapCategoryListLoaded fills
 * the spinner and reports map readiness through getMapAsync. setDefaultCategory then selects a
 * category and places its markers without animation. Later spinner choices go through
 * onCategorySelected, which clears the map, adds markers and animates the camera to fit them. The
 * toolbar, spinner and map fields are lateinit, so createView must run before any other method
 * that touches them.
 */
package ru.welvador.presentation.screen.map

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.appcompat.v7.navigationIconResource
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.below
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk15.listeners.onItemSelectedListener
import org.jetbrains.anko.wrapContent
import ru.welvador.R
import ru.welvador.domain.model.MapCategory
import ru.welvador.domain.model.MapItem
import ru.welvador.presentation.adapter.SimpleAdapter
import ru.welvador.presentation.common.BaseContract
import ru.welvador.presentation.extension.spinnerItemProvider
import ru.welvador.presentation.resolution.UiResolution
import ru.welvador.presentation.resolution.UiResolver
import ru.welvador.presentation.view.DynamicWidthSpinner

class MapView(
        override val controller: MapContract.Controller,
        private val activity: AppCompatActivity
) : MapContract.View, BaseContract.ViewLifecycleListener {

    private lateinit var toolbar: Toolbar
    private lateinit var categorySpinner: DynamicWidthSpinner
    private lateinit var mapView: com.google.android.gms.maps.MapView

    /**
     * The cast fails with ClassCastException at construction unless the controller also implements
     * UiResolver.
     */
    private val uiResolver = controller as UiResolver
    override val uiResolution = UiResolution(uiResolver)

    /**
     * Converts 40 dp to pixels for the current screen density, for example 80 px at density 2.0.
     * This value is the camera padding used in moveToBounds.
     */
    private val boundsPadding = activity.dip(40)

    override fun createView(container: ViewGroup): RelativeLayout {
        val root = container.context.relativeLayout {
            id = R.id.map_container_layout
            backgroundResource = R.color.background_dark

            this@MapView.toolbar = toolbar(R.style.AppTheme_Toolbar) {
                id = R.id.toolbar
                title = ""
                navigationIconResource = R.drawable.ic_menu_white_24dp
                backgroundColor = ContextCompat.getColor(context, R.color.toolbar_primary_background)
                ViewCompat.setElevation(this, dimen(R.dimen.toolbar_elevation).toFloat())
                // outlineProvider only exists from API 21. Using the background outline gives the
                // elevated toolbar a shape to cast its shadow from.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    outlineProvider = ViewOutlineProvider.BACKGROUND
                }

                categorySpinner = customView<DynamicWidthSpinner> {
                    setPopupBackgroundResource(R.color.secondary_light)
                }.lparams(wrapContent) {
                    gravity = Gravity.CENTER_VERTICAL
                }

                setNavigationOnClickListener {
                    controller.onNavigationPressed()
                }
            }.lparams(matchParent, dimen(R.dimen.toolbar_height)) {
                alignParentTop()
            }

            // The map fills all space under the toolbar, because it is anchored below it and
            // matches the parent in both directions.
            mapView = customView<com.google.android.gms.maps.MapView> {

            }.lparams(matchParent, matchParent) {
                below(toolbar)
            }
        }

        return root
    }

    override fun onViewCreated() {
        // The MapView needs onCreate before getMapAsync or any other lifecycle call.
        mapView.onCreate(null)
        // The first map callback enables the location layer only if permission is already granted,
        // hides the zoom buttons and shows the compass.
        mapView.getMapAsync {
            updateMyLocation(it)
            it.uiSettings.isZoomControlsEnabled = false
            it.uiSettings.isCompassEnabled = true
        }
    }

    override fun onAttach() {
        mapView.onResume()
    }

    override fun onDetach() {
        mapView.onPause()
    }

    override fun onDestroyView() {
        mapView.onDestroy()
    }

    override fun saveViewState(outState: Bundle) {
        mapView.onSaveInstanceState(outState)
    }

    override fun mapCategoryListLoaded() {
        categorySpinner.run {
            // Если список категорий непустой, то забиндить названия категорий на спиннер
            if (controller.mapCategoryList.isNotEmpty()) {
                val itemViewProvider = context.spinnerItemProvider(false)
                val itemDropDownViewProvider = context.spinnerItemProvider(true)
                adapter = SimpleAdapter(
                        controller.mapCategoryList.map { it.name },
                        { _, _, data -> itemViewProvider(matchParent, data) },
                        { _, _, data -> itemDropDownViewProvider(matchParent, data) })

            } else {
                // Иначе очистить список и отключить реакцию спиннера
                adapter = null
                onItemSelectedListener = null
            }
        }

        // Defers controller.onMapReady until a GoogleMap instance exists, and this happens on
        // every category reload.
        mapView.getMapAsync {
            controller.onMapReady()
        }
    }

    override fun setDefaultCategory(category: MapCategory) {
        categorySpinner.run {
            // Включить действие при выборе категории спиннера
            onItemSelectedListener = null
            setSelection(controller.mapCategoryList.indexOf(category))
            onItemSelectedListener {
                onItemSelected { _, _, position, _ ->
                    onCategorySelected(controller.mapCategoryList[position])
                }
            }
        }

        // The initial category jumps the camera instead of animating it.
        mapView.getMapAsync { map ->
            showItems(map, category.items, withAnimation = false)
        }
    }

    override fun showRequestAccessLocationMessage() {
        uiResolver.showMessageWithAction(
                "Необходим доступ к геолокации",
                "Дать доступ",
                controller::onGiveAccessLocationPressed)
    }

    override fun updateUserLocation() {
        mapView.getMapAsync {
            updateMyLocation(it)
        }
    }

    internal fun onCategorySelected(category: MapCategory) {
        mapView.getMapAsync { map ->
            map.run {
                showItems(map, category.items)
            }
        }
    }

    /**
     * clear() removes the previous category's markers before the new ones are added. The builder
     * collects each marker position so the camera can fit all of them.
     */
    private fun showItems(map: GoogleMap, items: List<MapItem>, withAnimation: Boolean = true) {
        map.run {
            clear()
            val builder = LatLngBounds.Builder()

            // Поставить маркеры на все локации в данной категории
            for (item in items) {
                val marker = addMarker(MarkerOptions()
                        .position(LatLng(item.lat, item.lon))
                        .title(item.name))
                builder.include(marker.position)
            }

            // Переместить камеру на местоположение расположения маркеров
            if (items.isEmpty()) return
            val bounds = builder.build()
            moveToBounds(map, bounds, withAnimation)
        }
    }

    /**
     * Only coarse location permission is checked. Without it nothing changes, and
     * updateUserLocation reruns this check later.
     */
    private fun updateMyLocation(map: GoogleMap) {
        when {
            ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED -> {
                map.run {
                    isMyLocationEnabled = true
                    uiSettings.isMyLocationButtonEnabled = true
                }
            }
        }
    }

    private fun moveToBounds(map: GoogleMap, bounds: LatLngBounds, withAnimation: Boolean) {
        when {
            // newLatLngBounds fits every marker into the view, keeping boundsPadding pixels free
            // on each side. animateCamera pans smoothly, while moveCamera jumps at once.
            withAnimation -> map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, boundsPadding))
            else -> map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, boundsPadding))
        }
    }

}
