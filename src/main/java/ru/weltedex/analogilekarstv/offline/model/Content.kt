/*
 * A titled text section, as listed in Card.content.
 */
package ru.weltedex.analogilekarstv.offline.model

data class Content(val title: String,
                   val text: String)
