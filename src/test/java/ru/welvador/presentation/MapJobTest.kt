/*
 * Opens the campus map as the student and checks the category spinner and the GoogleMap markers.
 * The map is captured through getMapAsync into a local. markers reads the current marker titles on
 * every call, so each wait sees the state after a selection. The last step calls the app's map
 * view directly with a category that has no places.
 */
package ru.welvador.presentation

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.welvador.R
import ru.welvador.domain.model.MapCategory
import ru.welvador.presentation.view.DynamicWidthSpinner
import ru.welvador.presentation.screen.map.MapContract
import ru.welvador.presentation.screen.map.MapView as CampusMapView

/** J21 campus map: categories from the app's asset data, markers of the chosen one. */
@RunWith(RobolectricTestRunner::class)
class MapJobTest {

    @Test
    fun mapListsCategoriesAndShowsTheChosenOnesMarkers() {
        val activity = startAndLogIn(STUDENT, STUDENT_PASSWORD).apply { openFromDrawer<MapContract.Controller>(R.id.home_drawer_map) }
        val spinner = activity.screen.androidView.all<DynamicWidthSpinner>().single()
        var map: GoogleMap? = null
        // The callback can run later on the main looper, so map stays null until a wait has idled
        // it. Until then markers throws, and waitUntil counts that as not yet.
        activity.screen.androidView.all<MapView>().single().getMapAsync { map = it }
        val markers = { map!!.markers.map { it.title } }

        waitUntil("categories") { spinner.adapter?.count == 3 }
        assertEquals(listOf("Учебные корпуса", "Общежития", "Столовые"), (0 until 3).map { spinner.adapter.getItem(it) })
        waitUntil("markers of the first category") { markers() == listOf("Главный корпус", "Корпус 2", "Корпус 3") }
        // the map's controls, set when its view was created
        assertFalse(map!!.uiSettings.isZoomControlsEnabled)

        // Selecting index 1 swaps the markers for that category's places.
        spinner.setSelection(1)
        waitUntil("markers of the second category") { markers() == listOf("Общежитие 1", "Общежитие 2") }

        // a category without places leaves the map empty
        ((activity.screen as MapContract.Controller).view as CampusMapView).onCategorySelected(MapCategory("Пусто", emptyList()))
        waitUntil("no markers") { markers().isEmpty() }
    }
}
