/*
 * Pairs each sound effect with a raw resource, a gain value and a vary flag.
 */
package com.example.idelblock.audio

import com.example.idelblock.R

/**
 * Gains here run from 0.85 to 1.0; vary defaults to false, and only PLACE, PICKUP, HAMMER and TAP
 * set it.
 */
enum class Sfx(val res: Int, val gain: Float, val vary: Boolean = false) {
    PLACE(R.raw.sfx_place, 0.9f, vary = true),
    PICKUP(R.raw.sfx_pickup, 0.85f, vary = true),
    CLEAR(R.raw.sfx_clear, 1.0f),
    COMBO(R.raw.sfx_combo, 1.0f),
    MULTI(R.raw.sfx_multi, 1.0f),
    HAMMER(R.raw.sfx_hammer, 0.9f, vary = true),
    UPGRADE(R.raw.sfx_upgrade, 1.0f),
    CITY(R.raw.sfx_city, 1.0f),
    UNLOCK(R.raw.sfx_unlock, 1.0f),
    PURCHASE(R.raw.sfx_purchase, 1.0f),
    EQUIP(R.raw.sfx_equip, 1.0f),
    GAMEOVER(R.raw.sfx_gameover, 1.0f),
    RESCUE(R.raw.sfx_rescue, 1.0f),
    TOGGLE_ON(R.raw.sfx_toggle_on, 0.95f),
    TOGGLE_OFF(R.raw.sfx_toggle_off, 0.95f),
    TAP(R.raw.sfx_tap, 0.85f, vary = true),
    DENIED(R.raw.sfx_denied, 0.95f),
}
