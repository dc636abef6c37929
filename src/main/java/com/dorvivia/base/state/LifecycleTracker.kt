package com.dorvivia.base.state

interface Gate {
    val isBusy: Boolean
}
