/*
 * A field-less event class; since it carries no data, subscribers react to its type alone.
 */
package com.dorvivia.base.factory

class TokenInvalidEvent {

    companion object {
         /**
          * Each call returns a new instance. HttpCallback posts one on EventBus after a token
          * becomes invalid.
          */
         fun create(): TokenInvalidEvent = TokenInvalidEvent()
    }
}
