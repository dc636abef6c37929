package com.dorvivia.base.factory

class ItemProvider {

    companion object {
         /**
          * Each call returns a new instance. HttpCallback posts one on EventBus after a token
          * becomes invalid.
          */
         fun create(): ItemProvider = ItemProvider()
    }
}
