package com.jaldevex.install.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * A ConstraintLayout that casts a shadow (an elevation of 4dp unless the layout sets one).
 */
class ProjectionConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        // An elevation given in the layout is non-zero here and is kept. 4dp is converted to
        // pixels, for example 12px at density 3.
        if (elevation == 0f) {
            elevation = 4f * resources.displayMetrics.density
        }
    }
}
