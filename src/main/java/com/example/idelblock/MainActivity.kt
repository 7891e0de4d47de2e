/*
 * Hosts the game's Compose UI and ties ad start-up, the notification permission prompt and
 * foreground tracking to the view model's state. The content watches view model flags and reacts
 * to them. Ads start once no intro, daily or offline dialog is pending. The permission prompt runs
 * once the tutorial is seen and the ad consent flow is done, or when notifications are switched
 * on. A private preferences file records whether the automatic prompt already ran.
 */
package com.example.idelblock

import android.Manifest
import android.app.Activity
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalView
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import com.example.idelblock.ads.AdManager
import com.example.idelblock.ads.LocalAdManager
import com.example.idelblock.ui.IdleBlockApp
import com.example.idelblock.ui.theme.IdelBlockTheme

class MainActivity : ComponentActivity() {

    /**
     * The factory is given the application context rather than the activity.
     */
    private val viewModel: GameViewModel by viewModels {
        GameViewModel.Factory(applicationContext)
    }

    private val ads: AdManager by lazy { AdManager(this) }

    private val uiPrefs: SharedPreferences by lazy {
        getSharedPreferences(UI_PREFS, MODE_PRIVATE)
    }

    // Launches the Android 13+ notification permission dialog; the result needs
    // no handling here.
    private val askForNotifications =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        setContent {
            val darkMode = viewModel.settings.darkMode
            // The intro counts as done once the tutorial was seen or hints are off.
            val introDone = viewModel.tutorialSeen || !viewModel.settings.hintsEnabled
            // Ads start only when no intro, daily or offline dialog is in the way.
            val readyForAds = introDone && !viewModel.showDailyDialog && viewModel.offlineReport == null
            // Keyed on the flag, this effect restarts on each change and calls start each time the
            // flag becomes true.
            LaunchedEffect(readyForAds) {
                if (readyForAds) ads.start()
            }
            // With both values as keys, the prompt waits for the tutorial and the consent flow in
            // whichever order they finish. Passing false limits it to the one-time automatic
            // prompt.
            LaunchedEffect(viewModel.tutorialSeen, ads.consentFlowDone) {
                if (viewModel.tutorialSeen && ads.consentFlowDone) {
                    requestNotificationPermissionIfNeeded(false)
                }
            }
            // Starts at the current setting, so notifications already on at launch do not count as
            // a request. Only a later false-to-true switch does.
            var notificationsWereEnabled by remember {
                mutableStateOf(viewModel.settings.notificationsEnabled)
            }
            // Turning notifications on in the settings counts as the user asking.
            LaunchedEffect(viewModel.settings.notificationsEnabled) {
                val enabled = viewModel.settings.notificationsEnabled
                if (enabled && !notificationsWereEnabled) {
                    requestNotificationPermissionIfNeeded(true)
                }
                notificationsWereEnabled = enabled
            }
            // The theme follows the saved dark mode setting.
            IdelBlockTheme(darkMode) {
                // Keep the system bar icons readable against the app surface.
                val view = LocalView.current
                // For example, darkMode false sets both bars to the light appearance, which gives
                // dark icons.
                LaunchedEffect(darkMode) {
                    // If the view's context is not an Activity, the bars are left unchanged.
                    val window = (view.context as? Activity)?.window ?: return@LaunchedEffect
                    val controller = WindowCompat.getInsetsController(window, view)
                    controller.isAppearanceLightStatusBars = !darkMode
                    controller.isAppearanceLightNavigationBars = !darkMode
                }
                // Any composable under IdleBlockApp can read the ad manager from LocalAdManager.
                CompositionLocalProvider(LocalAdManager provides ads) {
                    IdleBlockApp(viewModel)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with onStop, so the view model sees each trip into and out of the foreground.
        viewModel.onEnterForeground()
    }

    /** Requests the POST_NOTIFICATIONS runtime permission on Android 13 and up. */
    private fun requestNotificationPermissionIfNeeded(userAsked: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        // The prompt never runs while the user has notifications turned off in settings.
        if (!viewModel.settings.notificationsEnabled) return
        val alreadyGranted = ContextCompat.checkSelfPermission(
            this, Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
        if (alreadyGranted) return
        // Unless the user asked, prompt only once.
        if (!userAsked && uiPrefs.getBoolean(KEY_NOTIFICATIONS_PROMPTED, false)) return
        // The flag is saved before launching, so the automatic prompt is not repeated even if the
        // launch below throws.
        uiPrefs.edit().putBoolean(KEY_NOTIFICATIONS_PROMPTED, true).apply()
        // runCatching drops any exception from launch instead of crashing the activity.
        runCatching { askForNotifications.launch(Manifest.permission.POST_NOTIFICATIONS) }
    }

    override fun onStop() {
        super.onStop()
        viewModel.onLeaveForeground()
    }

    private companion object {
        const val UI_PREFS = "idle_block_ui"
        const val KEY_NOTIFICATIONS_PROMPTED = "notifications_prompted"
    }
}
