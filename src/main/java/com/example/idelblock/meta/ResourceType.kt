/*
 * Names the three resources, each with a German label and icon.
 */
package com.example.idelblock.meta

// Die drei Ressourcen.
enum class ResourceType(val label: String, val icon: String) {
    WOOD("Holz", "🪵"),
    STONE("Stein", "🪨"),
    GOLD("Gold", "🪙")
}
