/*
 * Immutable record of a favourite drug entry, with integer cost and product id.
 */
package ru.weltedex.analogilekarstv.offline.model

data class Favorite (
        val name: String,
        val activeName: String,
        val brandName: String,
        val cost: Int,
        val content: String,
        val productId: Int)
