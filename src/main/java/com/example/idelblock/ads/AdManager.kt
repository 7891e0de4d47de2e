/*
 * Gates rewarded ads behind the consent flow. start requests a consent update, then either raises
 * the notice for Compose to draw or finishes the flow at once. Every callback and catch of the two
 * consent forms ends in finishConsentFlow, which publishes the state and calls startSdkIfAllowed.
 * The SDK is initialized once; after that, each call only tries to preload a rewarded ad.
 * showRewarded uses up the single cached ad and triggers a reload when it is dismissed or fails to
 * show.
 */
package com.example.idelblock.ads

import android.app.Activity
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

/**
 * Steuert Einwilligung und Belohnt-Anzeigen fuer das Spiel.
 *
 * Ablauf: Holt die Einwilligungsdaten von Google ein, zeigt bei Bedarf den
 * Hinweis-Bildschirm (Compose), startet erst danach den Werbe-SDK und
 * laedt vorsorglich eine Belohnt-Anzeige. Scheitert irgendetwas, wird der
 * Einwilligungsablauf trotzdem abgeschlossen.
 */
class AdManager(private val activity: Activity) {

    /** Hinweis-Bildschirm sichtbar (Compose zeichnet ihn darueber). */
    var noticeVisible by mutableStateOf(false)
        private set

    /** Einwilligungsfragen sind beantwortet; die Werbe-Leiste darf erscheinen. */
    var consentFlowDone by mutableStateOf(false)
        private set

    /** Die Werbeeinstellungen duerfen nachtraeglich geaendert werden. */
    var privacyOptionsRequired by mutableStateOf(false)
        private set

    /** Eine Belohnt-Anzeige ist vorgeladen und einsatzbereit. */
    var rewardedReady by mutableStateOf(false)
        private set

    private val consent: ConsentInformation =
        UserMessagingPlatform.getConsentInformation(activity)

    /**
     * Holds at most one preloaded ad; showRewarded clears it before showing, so each loaded ad is
     * shown only once.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set while a load is in flight and cleared in both load callbacks, so overlapping calls
     * cannot start a second request.
     */
    private var loading = false
    /**
     * Makes start run once per instance; later calls return at once.
     */
    private var started = false
    /**
     * Atomic, so only the first allowed caller initializes the SDK; later callers go straight to
     * loadRewarded.
     */
    private val sdkStarted = AtomicBoolean(false)

    fun start() {
        if (started) return
        started = true
        consent.requestConsentInfoUpdate(
            activity,
            ConsentRequestParameters.Builder().build(),
            {
                refreshPrivacyOptions()
                // The notice appears only when consent is required and a form exists; otherwise
                // the flow completes immediately.
                if (
                    consent.consentStatus ==
                    ConsentInformation.ConsentStatus.REQUIRED &&
                    consent.isConsentFormAvailable
                ) {
                    // Den Hinweis zeigt Compose; die Nutzerwahl
                    // kommt ueber continueFromNotice().
                    noticeVisible = true
                } else {
                    finishConsentFlow()
                }
            },
            { _ ->
                // Abruf fehlgeschlagen: Einwilligungsablauf trotzdem abschliessen.
                finishConsentFlow()
            },
        )
        // Runs right after issuing the request, not in its callback, so consent stored earlier can
        // start ads before the update returns; canRequestAds gates it either way.
        startSdkIfAllowed()
    }

    /** Nutzer bestaetigt den Hinweis: Nachrichtenformular der Plattform zeigen. */
    fun continueFromNotice() {
        // Returns unless the notice is showing, so a repeated tap cannot open the form twice.
        if (!noticeVisible) return
        noticeVisible = false
        try {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { error ->
                if (error != null) Log.w("AdManager", "Einwilligungsformular: ${error.message}")
                finishConsentFlow()
            }
        } catch (e: Throwable) {
            Log.w("AdManager", "Einwilligungsformular konnte nicht geladen werden", e)
            finishConsentFlow()
        }
    }

    /** Nachtraegliche Aenderung der Werbeeinstellungen. */
    fun openPrivacyOptions() {
        try {
            UserMessagingPlatform.showPrivacyOptionsForm(activity) { error ->
                if (error != null) Log.w("AdManager", "Werbe-Einstellungen: ${error.message}")
                // Finishing again after a change refreshes privacyOptionsRequired and lets ads
                // start if the new choice allows them.
                finishConsentFlow()
            }
        } catch (e: Throwable) {
            Log.w("AdManager", "Werbe-Einstellungen konnten nicht geoeffnet werden", e)
            Toast.makeText(
                activity,
                "Werbe-Einstellungen sind gerade nicht erreichbar. Bitte sp\u00e4ter erneut versuchen.",
                Toast.LENGTH_SHORT,
            ).show()
            finishConsentFlow()
        }
    }

    /**
     * Belohnt-Anzeige zeigen. Ohne geladene Anzeige (oder bei Fehlern) wird
     * nichts gutgeschrieben.
     */
    fun showRewarded(onReward: () -> Unit) {
        // Without a loaded ad the call returns, and onReward is never invoked.
        val ad = rewardedAd ?: return
        // Clearing first lets loadRewarded, which skips while an ad is cached, fetch a replacement
        // after this one closes.
        rewardedAd = null
        rewardedReady = false
        // Set by the reward listener during the show; the reward is granted only on dismissal, so
        // closing without earning grants nothing.
        var earned = false
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                if (earned) onReward()
                loadRewarded()
            }
            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                // A failed show grants nothing and only starts a new load.
                loadRewarded()
            }
        }
        ad.show(activity) { earned = true }
    }

    private fun finishConsentFlow() {
        refreshPrivacyOptions()
        consentFlowDone = true
        startSdkIfAllowed()
    }

    private fun refreshPrivacyOptions() {
        // True only for REQUIRED; any other status hides the settings entry.
        privacyOptionsRequired =
            consent.privacyOptionsRequirementStatus ==
                ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
    }

    private fun startSdkIfAllowed() {
        // Nothing is initialized or loaded until consent allows ad requests; a later
        // finishConsentFlow tries again.
        if (!consent.canRequestAds()) return
        if (sdkStarted.getAndSet(true)) {
            loadRewarded()
            return
        }
        // SDK im Hintergrund initialisieren, danach auf dem UI-Thread laden.
        thread {
            // The completion listener is empty, so the load below does not wait for it.
            MobileAds.initialize(activity) {}
            // Loading and the Compose state updates it triggers happen on the UI thread.
            activity.runOnUiThread { loadRewarded() }
        }
    }

    private fun loadRewarded() {
        // Does nothing while an ad is cached or pending, so the several callers (start, each
        // finishConsentFlow, dismissal, retries) never stack requests.
        if (rewardedAd != null || loading) return
        loading = true
        RewardedAd.load(
            activity,
            TEST_REWARDED_AD_UNIT,
            AdRequest.Builder().build(),
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    loading = false
                    rewardedAd = ad
                    rewardedReady = true
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    // The retry is posted on the decor view, so it runs on the UI thread after
                    // RETRY_DELAY_MS; failures keep rescheduling until a load succeeds.
                    loading = false
                    // Nachversuch nach Wartezeit.
                    activity.window.decorView.postDelayed(
                        { loadRewarded() },
                        RETRY_DELAY_MS,
                    )
                }
            },
        )
    }

    private companion object {
        /** Google-Testanzeigeneinheit. */
        const val TEST_REWARDED_AD_UNIT =
            "ca-app-pub-3940256099942544/5224354917"
        /**
         * 60_000 ms, so a failed load is retried after one minute.
         */
        const val RETRY_DELAY_MS = 60_000L
    }
}

/** Stellt den AdManager bereit; ohne Provider ist er null. */
val LocalAdManager: ProvidableCompositionLocal<AdManager?> = staticCompositionLocalOf<AdManager?> { null }
