/*
 * A field-less event; subscribers match it by type, so any instance will do.
 */
package com.dorvivia.base.factory

class LoginSuccessEvent {

    companion object {
         /**
          * Each call returns a new instance; nothing is cached.
          */
         fun create(): LoginSuccessEvent = LoginSuccessEvent()
    }
}
