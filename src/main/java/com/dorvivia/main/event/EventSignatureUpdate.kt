/*
 * Event carrying a new signature string, built directly or through create.
 */
package com.dorvivia.main.event

class EventSignatureUpdate(
    val newSignature: String
) {
    companion object {
        fun create(newSignature: String): EventSignatureUpdate = EventSignatureUpdate(newSignature)
    }
}
