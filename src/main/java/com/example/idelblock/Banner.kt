/*
 * Immutable value holding an id, icon, title and detail; equality compares all four fields.
 */
package com.example.idelblock

data class Banner(val id: Long, val icon: String, val title: String, val detail: String)
