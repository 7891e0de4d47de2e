@file:JvmName("AchievementsKt")

package com.example.idelblock.meta

/**
 * metric comes last so entries can pass it as a trailing lambda. unit defaults to COUNT.
 */
internal fun achievement(
    id: String,
    title: String,
    description: String,
    icon: String,
    tier: AchievementTier,
    target: Long,
    crystals: Int,
    unit: AchievementUnit = AchievementUnit.COUNT,
    metric: (AchievementContext) -> Long,
) = AchievementDef(
    id = id,
    title = title,
    description = description,
    icon = icon,
    tier = tier,
    target = target,
    crystals = crystals,
    unit = unit,
    metric = metric,
)
