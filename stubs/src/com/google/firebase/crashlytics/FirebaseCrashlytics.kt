// Stands in for FirebaseCrashlytics (firebase-crashlytics): the real one needs a FirebaseApp made from Google's
// project values and reports to Google's servers, neither of which exists here. Written from the app's caller
// (presentation/screen/home/HomeController.kt): it keeps what it is given in memory.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {

    /** The id of the user crashes would be reported for, null until set. */
    var userId: String? = null
        private set

    fun setUserId(identifier: String?) {
        userId = identifier
    }

    companion object {
        /**
         * Always present; the SDK's getInstance throws without an initialized FirebaseApp.
         */
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
