// Stands in for Anko's org.jetbrains.anko.constraint.layout (Anko is not served by any registry): only the
// members the app calls, on the AndroidX ConstraintLayout. applyConstraintSet copies the layout's constraints into
// a ConstraintSet, lets the block add to them (view { connect(TOP to BOTTOM of other margin m) }) and applies it.
package org.jetbrains.anko.constraint.layout

import android.content.Context
import android.view.View
import android.view.ViewManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.wrapContent

/** Width or height taken from the constraints. */
const val matchConstraint: Int = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT

open class _ConstraintLayout(ctx: Context) : ConstraintLayout(ctx) {
    inline fun <T : View> T.lparams(
        width: Int = wrapContent, height: Int = wrapContent, init: ConstraintLayout.LayoutParams.() -> Unit = {}
    ): T {
        layoutParams = ConstraintLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

inline fun ViewManager.group(init: Group.() -> Unit = {}): Group = ankoView({ Group(it) }, 0, init)

fun ConstraintLayout.applyConstraintSet(init: ConstraintSetBuilder.() -> Unit): ConstraintSetBuilder =
    ConstraintSetBuilder().also {
        it.clone(this)
        it.init()
        it.applyTo(this)
    }

open class ConstraintSetBuilder : ConstraintSet() {

    enum class Side(val value: Int) {
        /**
         * Only four edges; Anko's Side also has BASELINE, START and END.
         */
        LEFT(ConstraintSet.LEFT), RIGHT(ConstraintSet.RIGHT), TOP(ConstraintSet.TOP), BOTTOM(ConstraintSet.BOTTOM);

        /** This side of a view tied to [side] of another. */
        infix fun to(side: Side) = SidePair(this, side)
    }

    class SidePair(val from: Side, val to: Side) {
        infix fun of(viewId: Int) = Connection(from, to, viewId, 0)
        infix fun of(view: View) = of(view.id)
    }

    class Connection(val from: Side, val to: Side, val viewId: Int, val margin: Int) {
        infix fun margin(margin: Int) = Connection(from, to, viewId, margin)
    }

    /** Constraints of this view, written into the set. */
    operator fun View.invoke(init: ViewConstraintBuilder.() -> Unit) =
        ViewConstraintBuilder(id, this@ConstraintSetBuilder).init()
}

class ViewConstraintBuilder(private val viewId: Int, private val set: ConstraintSet) {
    fun connect(vararg connections: ConstraintSetBuilder.Connection) {
        for (c in connections) set.connect(viewId, c.from.value, c.viewId, c.to.value, c.margin)
    }
}
