package com.example.idelblock.meta

/** A supply sold in the shop for gold; RESTOCK's cost is only the floor of a restock. */
enum class Supply(val icon: String, val label: String, val cost: Cost) {
    HAMMER("🔨", "Hammer", Cost(gold = 60.0)),
    REROLL("🔄", "Neue Steine", Cost(gold = 40.0)),
    BOMB("💣", "Bombe", Cost(gold = 90.0)),
    UNDO("↩️", "Rückschritt", Cost(gold = 50.0)),
    RESTOCK("🛒", "Lager auffüllen", Cost(gold = 20.0)),
}
