/*
 * Holds one product card with its content sections.
 */
package ru.weltedex.analogilekarstv.offline.model

data class Card(
        val productId: Int,
        val name: String,
        val nameId: Int,
        val product: String,
        val content: List<Content>,
        val cost: Int,
        val activeName: String,
        val activeId: Int,
        val brandName: String,
        val brandId: Int,
        val contentString: String) {
    companion object {
        /**
         * The getter builds a fresh placeholder with zeros and empty strings on each access.
         */
        val fakeCardModel get() = Card(0, "", 0,
                "", listOf(), 0,
                "", 0, "", 0, "")
    }
}
