package com.dorvivia.base.factory

class TaskProvider {

    companion object {
         /**
          * Each call returns a new instance; nothing is cached.
          */
         fun create(): TaskProvider = TaskProvider()
    }
}
