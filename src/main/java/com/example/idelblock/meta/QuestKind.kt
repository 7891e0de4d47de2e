/*
 * Lists quest kinds with an icon and whether progress adds up or keeps the best value.
 */
package com.example.idelblock.meta

enum class QuestKind(val icon: String, val cumulative: Boolean) {
    LINES("📏", true),
    PIECES("🧩", true),
    BLOCKS("🧱", true),
    ROUNDS("🔁", true),
    UPGRADES("🏗️", true),
    HAMMERS("⚒️", true),
    SCORE_RUN("🏆", false),
    COMBO("🔥", false),
    MULTI("💥", true),
}
