/*
 * A Function0 whose invoke returns Unit and does nothing.
 */
package com.jaldevex.install.ui.user

object EmptyAction : Function0<Unit> {
    override fun invoke() {
        doNothing()
    }

    private fun doNothing() {

    }

}
