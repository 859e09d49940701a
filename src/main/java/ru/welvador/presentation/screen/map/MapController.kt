/*
 * Drives the map screen. Once the view is created, it checks the internet connection and then
 * loads map categories into a shared list. When the map is ready, it sets the first category as
 * the default and checks coarse location permission. The permission result, or a rationale
 * message, is routed back to the view. If categories have not loaded by the time onMapReady runs,
 * no default category is set.
 */
package ru.welvador.presentation.screen.map

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.with

import kotlinx.coroutines.Dispatchers

import ru.welvador.domain.common.ConnectionChecker
import ru.welvador.domain.common.UseCase
import ru.welvador.domain.common.requireInternetConnection
import ru.welvador.domain.model.MapCategory
import ru.welvador.domain.resolution.launchWithErrorHandler
import ru.welvador.presentation.common.BaseController
import ru.welvador.presentation.screen.home.HomeContract

class MapController(bundle: Bundle) : BaseController(bundle), MapContract.Controller {

    private val getMapCategoryList by injector.instance<UseCase<List<MapCategory>>>("get_map_category_list")

    override val view by with(this).instance<MapContract.View>()


    internal val connectionChecker by injector.instance<ConnectionChecker>()

    /**
     * Cleared and refilled in place on each load, so the view always reads the current contents.
     */
    override val mapCategoryList: MutableList<MapCategory> = mutableListOf()

    override fun createView(container: ViewGroup): View = view.createView(container).also {
        // Errors, including a missing connection, go to the view's uiResolution, and loading
        // starts only after the connection check passes.
        launchWithErrorHandler(Dispatchers.Main, view.uiResolution) {
            connectionChecker.requireInternetConnection()
            loadMapItems()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == PERMISSION_REQUEST_LOCATION) {
            // An empty grantResults means the request was cancelled. Only a granted first entry,
            // the single permission requested, refreshes the user location.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                view.updateUserLocation()
        }
    }

    override fun onNavigationPressed() {
        (parentController as? HomeContract.Controller)?.onNavigationPressed(false)
    }

    override fun onGiveAccessLocationPressed() {
        requestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), PERMISSION_REQUEST_LOCATION)
    }

    override fun onMapReady() {
        mapCategoryList.takeIf { it.isNotEmpty() }?.also { view.setDefaultCategory(it.first()) }
        checkAndRequestAccessLocation()
    }

    internal fun loadMapItems() {
        launchWithErrorHandler(Dispatchers.Main) {
            // Clearing first makes a repeated load replace the categories rather than append to
            // them.
            mapCategoryList.clear()
            mapCategoryList.addAll(getMapCategoryList().await())
            view.mapCategoryListLoaded()
        }
    }

    private fun checkAndRequestAccessLocation() {
        activity?.let {
            // Below API 23, permissions are granted at install, so nothing is requested. On newer
            // versions, a rationale message replaces the system dialog when Android asks for one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(it, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    view.showRequestAccessLocationMessage()
                } else {
                    requestPermissions(
                            arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
                            PERMISSION_REQUEST_LOCATION
                    )
                }
            }
        }
    }

    companion object {
        /**
         * Request code matched in onRequestPermissionsResult to tell this request apart from
         * others.
         */
        private const val PERMISSION_REQUEST_LOCATION = 1
    }
}
