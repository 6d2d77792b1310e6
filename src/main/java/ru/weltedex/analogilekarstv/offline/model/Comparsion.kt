package ru.weltedex.analogilekarstv.offline.model

/**
 * Pairs an expensive drug with its analog by image, name, cost and id.
 */
data class Comparsion(val expensiveImage: String,
                      val expensiveName: String,
                      val expensiveCost: Int,
                      val expensiveID: Int,
                      val analogImage: String,
                      val analogName: String,
                      val analogCost: Int,
                      val analogID: Int) {
    /**
     * Declared outside the constructor, so the data-class equals, hashCode, copy and toString
     * ignore it.
     */
    var id: Int = 0
}
