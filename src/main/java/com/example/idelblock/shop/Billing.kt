package com.example.idelblock.shop

import com.example.idelblock.meta.CrystalPack

/** Whether crystal packs can be bought through a store. */
enum class BillingStatus { READY, NOT_CONFIGURED }

/** The outcome of one crystal purchase; only [Granted] adds crystals. */
sealed interface BillingResult {
    data class Granted(val crystals: Int) : BillingResult
    data object NotConfigured : BillingResult
}

/** The store behind the crystal packs. */
interface BillingGateway {
    val status: BillingStatus
    fun purchase(pack: CrystalPack): BillingResult
}

/** Billing is not set up in this version: no payment is triggered and nothing is granted. */
class NotConfiguredBilling : BillingGateway {
    override val status: BillingStatus get() = BillingStatus.NOT_CONFIGURED
    override fun purchase(pack: CrystalPack): BillingResult = BillingResult.NotConfigured
}
