package com.dorvivia.base.state

class LoadState : Gate {

    private var state : Int = 1

    fun setState(state: Int) { this.state = state }

    /**
     * Every state except 1 and 8 counts as loading; it starts at 1.
     */
    val isLoading: Boolean
        get() {
            return this.state != 1
                    && this.state != 8
        }

    override val isBusy: Boolean
        get() = isLoading

    companion object

}
