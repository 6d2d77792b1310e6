/*
 * Holds a drug name with its id, cost range and form.
 */
package ru.weltedex.analogilekarstv.offline.model

data class Drug(val name: String,
                val nameId: Int,
                val maxCost: Int,
                val minCost: Int,
                val form: Int)
