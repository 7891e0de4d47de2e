// Stand-in for Google's User Messaging Platform, which the package registry does not serve.
// Consent is required until the consent form has been "shown" once; from then on it counts as
// given, kept in the app's preferences so that a restart does not ask again. No form is shown.
package com.google.android.ump

import android.app.Activity
import android.content.Context

class FormError(val message: String)

class ConsentRequestParameters private constructor() {
    class Builder {
        fun build() = ConsentRequestParameters()
    }
}

class ConsentInformation internal constructor(context: Context) {
    enum class ConsentStatus { REQUIRED, OBTAINED }
    enum class PrivacyOptionsRequirementStatus { REQUIRED }

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(error: FormError)
    }

    private val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    val consentStatus: ConsentStatus
        get() = if (prefs.getBoolean(KEY_GIVEN, false)) ConsentStatus.OBTAINED else ConsentStatus.REQUIRED
    val isConsentFormAvailable: Boolean get() = true
    val privacyOptionsRequirementStatus: PrivacyOptionsRequirementStatus
        get() = PrivacyOptionsRequirementStatus.REQUIRED

    fun canRequestAds(): Boolean = consentStatus == ConsentStatus.OBTAINED

    /** The update always succeeds at once. */
    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener,
        onFailure: OnConsentInfoUpdateFailureListener,
    ) = onSuccess.onConsentInfoUpdateSuccess()

    internal fun give() = prefs.edit().putBoolean(KEY_GIVEN, true).apply()

    private companion object {
        const val PREFS = "ump_consent"
        const val KEY_GIVEN = "given"
    }
}

fun interface OnConsentFormDismissedListener {
    fun onConsentFormDismissed(error: FormError?)
}

object UserMessagingPlatform {
    @JvmStatic
    fun getConsentInformation(context: Context) = ConsentInformation(context)

    /** Completes at once; consent counts as given from then on. */
    @JvmStatic
    fun loadAndShowConsentFormIfRequired(activity: Activity, listener: OnConsentFormDismissedListener) {
        getConsentInformation(activity).give()
        listener.onConsentFormDismissed(null)
    }

    /** Completes at once. */
    @JvmStatic
    fun showPrivacyOptionsForm(activity: Activity, listener: OnConsentFormDismissedListener) {
        listener.onConsentFormDismissed(null)
    }
}
