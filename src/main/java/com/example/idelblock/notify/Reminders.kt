package com.example.idelblock.notify

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.example.idelblock.MainActivity
import com.example.idelblock.meta.CityState
import com.example.idelblock.meta.ResourceType
import com.example.idelblock.meta.Resources

/**
 * Local reminders, planned on the device with AlarmManager: one when the first store is full,
 * one when the offline time the warehouse covers has run out.
 */
class Reminders(context: Context) {
    private val app = context.applicationContext
    private val alarms = app.getSystemService(AlarmManager::class.java)

    fun schedule(city: CityState, resources: Resources, enabled: Boolean) {
        cancel()
        if (!enabled) return
        val now = System.currentTimeMillis()
        val standstill = city.offlineCapSeconds
        // Away, the stores fill at the offline efficiency; production stops at the offline cap.
        val full = ResourceType.entries.mapNotNull { type ->
            val rate = city.ratePerSec(type) * city.offlineEfficiency
            val missing = city.capFor(type) - resources[type]
            if (rate > 0.0 && missing > 0.0) (missing / rate).toLong() else null
        }.minOrNull()
        if (full != null && full < standstill) alarms?.set(AlarmManager.RTC_WAKEUP, now + full * 1000, intent(KIND_STORAGE))
        alarms?.set(AlarmManager.RTC_WAKEUP, now + standstill * 1000, intent(KIND_STANDSTILL))
    }

    fun cancel() {
        alarms?.cancel(intent(KIND_STORAGE))
        alarms?.cancel(intent(KIND_STANDSTILL))
    }

    private fun intent(kind: Int): PendingIntent = PendingIntent.getBroadcast(
        app, kind, Intent(app, ReminderReceiver::class.java).putExtra(EXTRA_KIND, kind),
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
    )

    internal companion object {
        const val EXTRA_KIND = "kind"
        const val KIND_STORAGE = 1
        const val KIND_STANDSTILL = 2
    }
}

/** Posts a planned reminder; a tap opens the game. */
class ReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL, "Erinnerungen", NotificationManager.IMPORTANCE_DEFAULT),
            )
        }
        val kind = intent.getIntExtra(Reminders.EXTRA_KIND, Reminders.KIND_STANDSTILL)
        val (title, text) = if (kind == Reminders.KIND_STORAGE) {
            "Lager voll" to "Deine Lager sind voll – hol dir die Ressourcen ab."
        } else {
            "Die Insel steht still" to "Deine Insel produziert nicht mehr weiter. Schau vorbei!"
        }
        val open = PendingIntent.getActivity(
            context, 0, Intent(context, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE,
        )
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        manager.notify(kind, notification)
    }

    private companion object {
        const val CHANNEL = "reminders"
    }
}
