/*
 * Immutable value pairing an id with headline and detail strings; equality compares all three.
 */
package com.example.idelblock

data class GainToast(val id: Long, val headline: String, val detail: String)
