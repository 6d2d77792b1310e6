/*
 * Immutable list entry whose itemType pairs with the companion values TYPE_FORM (0) and TYPE_DRUG
 * (1).
 */
package ru.weltedex.analogilekarstv.offline.model

data class Form (
        val itemType: Int,
        val drugName: String,
        val formId: Int,
        val formName: String)
{
    companion object {
        var TYPE_FORM = 0
        var TYPE_DRUG = 1
    }
}
