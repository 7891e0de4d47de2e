package com.example.idelblock.meta

/**
 * The daily-return layer's few stored numbers. Day-based fields hold day numbers, so
 * "is it the same day" is one integer compare. Defaults are 0, meaning "nothing done yet".
 */
data class DailyState(
    val lastClaimedDay: Long = 0,
    val streak: Int = 0,
    val bestStreak: Int = 0,
    val freeRescueDay: Long = 0,
    val dealBoughtDay: Long = 0
) {
    /** Whether today's reward is still unclaimed. */
    fun canClaim(today: Long): Boolean = lastClaimedDay != today

    /** Whether today's free rescue is still up for grabs. */
    fun freeRescueAvailable(today: Long): Boolean = freeRescueDay != today

    /** Whether today's daily deal is still for sale. */
    fun dealAvailable(today: Long): Boolean = dealBoughtDay != today

    /**
     * A second claim on the same day returns this unchanged, so the streak can't be bumped twice.
     */
    fun claim(today: Long): DailyState {
        if (lastClaimedDay == today) return this
        // Only a claim on the very next day extends the streak; any gap resets it to 1.
        val next = if (lastClaimedDay == today - 1) streak + 1 else 1
        return copy(
            lastClaimedDay = today,
            streak = next,
            bestStreak = maxOf(bestStreak, next)
        )
    }

    /** The streak the player would have after claiming today. */
    fun streakIfClaimed(today: Long): Int = when (lastClaimedDay) {
        // Mirrors claim so previews match; e.g. streak 8 claimed yesterday gives 9.
        today -> streak
        today - 1 -> streak + 1
        else -> 1
    }

    /** 0-based escalation step for [streakIfClaimed] — day 1 is step 0. */
    fun cycleIndex(today: Long): Int = ((streakIfClaimed(today) - 1).coerceAtLeast(0)) % DAILY_CYCLE
}
