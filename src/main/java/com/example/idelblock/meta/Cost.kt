/*
 * Describes a price in wood, stone and gold, where zero or negative amounts count as no charge.
 */
package com.example.idelblock.meta

data class Cost(
    val wood: Double = 0.0,
    val stone: Double = 0.0,
    val gold: Double = 0.0,
) {
    val isFree: Boolean get() = wood <= 0.0 && stone <= 0.0 && gold <= 0.0

    /**
     * Cost(wood = 5.0, gold = 2.0) gives [WOOD to 5.0, GOLD to 2.0].
     */
    fun asList(): List<Pair<ResourceType, Double>> = buildList {
        if (wood > 0.0) add(ResourceType.WOOD to wood)
        if (stone > 0.0) add(ResourceType.STONE to stone)
        if (gold > 0.0) add(ResourceType.GOLD to gold)
    }
}
