package com.jaldevex.install.transition

import android.transition.ChangeBounds
import android.transition.ChangeClipBounds
import android.transition.ChangeImageTransform
import android.transition.ChangeTransform
import android.transition.TransitionSet

/**
 * The shared-element move of the recommend strips: bounds, transform, clip and image matrix
 * change together.
 */
class SharedElementTransition : TransitionSet() {
    init {
        // Running the four changes together keeps size, transform, clip and image matrix in step
        // during the move.
        ordering = ORDERING_TOGETHER
        addTransition(ChangeBounds())
        addTransition(ChangeTransform())
        addTransition(ChangeClipBounds())
        addTransition(ChangeImageTransform())
    }
}
