/*
 * Small window and connectivity helpers. One reports whether the active network uses Wi-Fi or
 * cellular transport; others show or hide the soft keyboard through the window's insets
 * controller. The progress-bar pair shows a spinner while making the whole window ignore touches,
 * so every showProgressBar must be followed by hideProgressBar or the screen stays unresponsive.
 */
package ru.pritabex.apprageledger.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ProgressBar

import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

fun checkForInternet(context: Context): Boolean {
    // get the connectivity manager service
    val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    // Returns a Network object corresponding to
    // the currently active default data network.
    val network = connectivityManager.activeNetwork ?: return false

    // Representation of the capabilities of an active network.
    val activeNetwork =
        connectivityManager.getNetworkCapabilities(network) ?: return false

    // Only Wi-Fi and cellular count; any other transport, such as Ethernet, yields false. Having a
    // transport is checked, not whether traffic actually gets through.
    return when {
        // Indicates this network uses a Wi-Fi transport,
        // or WiFi has network connectivity
        activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true

        // Indicates this network uses a Cellular transport. or
        // Cellular has network connectivity
        activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true

        else -> false
    }
}

fun hideKeyBoard(window: Window) {
    WindowCompat.getInsetsController(window, window.decorView).hide(WindowInsetsCompat.Type.ime())
}

fun showKeyboard(window: Window) {
    WindowCompat.getInsetsController(window, window.decorView).show(WindowInsetsCompat.Type.ime())
}

fun showProgressBar(progressBar: ProgressBar, window: Window) {
    progressBar.visibility = View.VISIBLE
    // FLAG_NOT_TOUCHABLE blocks input to the whole window, not just the view behind the bar.
    window.setFlags(
        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
    )
}

fun hideProgressBar(progressBar: ProgressBar, window: Window) {
    // INVISIBLE keeps the bar's layout space, so surrounding views don't shift.
    progressBar.visibility = View.INVISIBLE
    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
}
