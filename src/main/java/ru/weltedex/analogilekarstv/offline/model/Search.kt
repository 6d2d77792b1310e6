/*
 * Mutable holder of optional original-drug, analog-drug and form lists, each null until assigned.
 */
package ru.weltedex.analogilekarstv.offline.model

data class Search (
        var drugsOriginal: List<Drug>? = null,
        var drugsAnalog: List<Drug>? = null,
        var forms: List<Form>? = null)
