/*
 * A NestedScrollView that coordinates vertical scrolling between itself and an inner scrolling
 * view whose id comes from targetViewId. At construction it uses reflection to take the base
 * class's private helpers, scroller, scratch arrays and several private methods, so its overrides
 * work on the base class's own state. Forward pre-scroll from the tracked nested child first moves
 * this view until the child's top meets this view's top. Leftover scroll is split between this
 * view, the inner view and the nested parent. computeScroll replaces the base fling step so that,
 * at the bottom edge, the remaining velocity is handed to the inner view. The selfLocation
 * recorded in onLayout is the reference for every top-offset calculation.
 */
package com.jaldevex.install.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.EdgeEffect
import android.widget.OverScroller
import androidx.core.view.NestedScrollingChildHelper
import androidx.core.view.NestedScrollingParentHelper
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.jaldevex.install.util.ReflectUtils
import com.gardevel.tool.R
import d.h.j.l_2
import d.h.j.w
import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.lang.reflect.Method
import kotlin.math.min

class NestedCoordinationScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {
    /**
     * These four are the base class's own objects, read by reflection in init, so both classes
     * share the same scroller and helper state.
     */
    private val parentHelper: NestedScrollingParentHelper
    private val childHelper: NestedScrollingChildHelper
    private val scroller: OverScroller
    /**
     * This is kept as a Field because lastScrollerY is read and written through it on every
     * computeScroll pass.
     */
    private val lastScrollerYField: Field

    // 内部 RecyclerView 的 View Id
    private var targetViewId = 0

    // 嵌套子控件
    private var nestedChild: WeakReference<View>? = null

    // 计算子控件的滚动值
    private val scrollConsumed: IntArray
    /**
     * This is the base class's own array instance, so values written through it are the ones the
     * base class sees.
     */
    private val scrollOffset: IntArray
    private val screenLocation = IntArray(2)
    /**
     * This is only refreshed in onLayout, so top offsets use the screen position from the last
     * layout pass.
     */
    private val selfLocation = IntArray(2)

    /**
     * These are looked up once. The !! throws during construction if a lookup returns null.
     */
    private val getScrollRangeMethod: Method
    private val overScrollByMethod: Method
    private val abortAnimatedScrollMethod: Method
    private val ensureGlowsMethod: Method

    init {
        // getDeclaredField throws if NestedScrollView has no field of that name, so the view fails
        // at construction rather than later.
        val parentHelperField = NestedScrollView::class.java.getDeclaredField("mParentHelper")
        parentHelperField.isAccessible = true
        parentHelper = parentHelperField.get(this) as NestedScrollingParentHelper
        val childHelperField = NestedScrollView::class.java.getDeclaredField("mChildHelper")
        childHelperField.isAccessible = true
        childHelper = childHelperField.get(this) as NestedScrollingChildHelper
        scroller = ReflectUtils.getFieldValue(NestedScrollView::class.java,this,"mScroller") as OverScroller
        lastScrollerYField = NestedScrollView::class.java.getDeclaredField("mLastScrollerY")
        lastScrollerYField.isAccessible = true
        val scrollConsumedField = NestedScrollView::class.java.getDeclaredField("mScrollConsumed")
        scrollConsumedField.isAccessible = true
        scrollConsumed = scrollConsumedField.get(this) as IntArray
        scrollOffset = ReflectUtils.getFieldValue(NestedScrollView::class.java,this,"mScrollOffset") as IntArray
        getScrollRangeMethod = ReflectUtils.getMethod(NestedScrollView::class.java,"getScrollRange")!!
        overScrollByMethod = ReflectUtils.getMethod(NestedScrollView::class.java,"overScrollByCompat",Int::class.java,Int::class.java,Int::class.java,Int::class.java,Int::class.java,Int::class.java,Int::class.java,Int::class.java,Boolean::class.java)!!
        abortAnimatedScrollMethod = ReflectUtils.getMethod(NestedScrollView::class.java,"abortAnimatedScroll")!!
        ensureGlowsMethod = ReflectUtils.getMethod(NestedScrollView::class.java,"ensureGlows")!!
        val array = context.obtainStyledAttributes(attrs, R.styleable.NestedCoordinationScrollView)
        // This is the id of the inner scrolling view, read from styleable index 0. It stays 0 when
        // the attribute is absent.
        targetViewId = array.getResourceId(0, targetViewId)
        array.recycle()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // 记录自己在屏幕中的位置
        getLocationOnScreen(selfLocation)

    }

    /**
     * 消费 RecyclerView 滚动，
     * 同步 RecyclerView 的展示效果
     */
    private fun consumeChildScroll(dy: Int): Int {
        // 1. 找到对应的 RecyclerView
        val view = findViewById<View>(targetViewId)
        // 2. 查看 RecyclerView 在屏幕的位置
        view.getLocationOnScreen(screenLocation)
        // 3. 计算 RecyclerView 相对于 NestedCoordinationScrollView 的位置
        val top = screenLocation[1] - selfLocation[1]
        // consumeY holds the part of dy that is left over, and the method returns dy minus it.
        var consumeY = 0
        // 4. 滚动 NestedCoordinationScrollView 中的 child
        if (top in 1 until height) {
            // For example, top 30 and dy 50: this view scrolls 30 and the child is offered 20. If
            // the child takes all 20, consumeY (what is left) is 0 and the method returns 50.
            if (top < dy) {
                scrollBy(0, top)
                // 5. 如果还有剩余的 dy ，继续喂给 child 使用
                consumeY = dy - top - scrollChildView(view, dy - top)
            } else {
                scrollBy(0, dy)
            }
        } else {
            // The inner view's top has reached or passed this view's top, so the inner view
            // scrolls first.
            if (top <= 0) {
                // 5. recyclerView 顶端已挤占到 NestedCoordinationScrollView 的头部
                // 交给 RecyclerView 自己处理，自己的 RecyclerView 已经获得了焦点
                consumeY = dy - scrollChildView(view, dy)
                if (consumeY > 0) {
                    // 6. 如果 RecyclerView 已经无法再消耗滚动距离，
                    // 继续发送给 NestedCoordinationScrollView 尝试同步滚动
                    scrollBy(0, consumeY)
                    // Any remainder is passed to scrollBy and then counted as consumed. For
                    // example, dy 40 with the child taking 10 scrolls this view by 30 and returns
                    // 40.
                    consumeY = 0
                }
            } else {
                // 5, RecyclerView 不在 NestedCoordinationScrollView 中，滚动已结束
                consumeY = dy
            }
        }
        return dy - consumeY
    }

    /**
     * 将滚动剩余距离，传递给 recyclerView
     */
    private fun scrollChildView(view: View, dy: Int): Int {
        // Only l_2 instances that are ViewGroups with at least one child can take scroll here; any
        // other view returns 0.
        if (view is l_2) {
            if (view !is ViewGroup) return 0
            if (view.getChildCount() == 0) return 0
            if (view is NestedScrollView) {
                // This is the remaining range. For example, content 1000 tall in a 600 tall view
                // at scrollY 350 leaves 50, so a dy of 80 scrolls and returns 50.
                val childMeasureHeight = view.getChildAt(0).height - view.getHeight()
                if (view.getScrollY() < childMeasureHeight) {
                    val scrolled = min(childMeasureHeight - view.getScrollY(), dy)
                    view.scrollBy(0, scrolled)
                    return scrolled
                }
            } else if (view is RecyclerView) {
                // A RecyclerView is reported as consuming the full dy.
                view.scrollBy(0, dy)
                return dy
            }
        }
        return 0
    }

    /**
     * 处理分发事件
     */
    private fun dispatchChildScroll(target: View, dyUnconsumed: Int, type: Int, consumed: IntArray?) {
        val oldY = scrollY
        // 滚动自己
        scrollBy(0, dyUnconsumed)
        // scrollBy clamps to this view's range, so the change in scrollY is what was actually
        // consumed.
        val scrollYConsumed = scrollY - oldY
        consumed?.let { consumed[1] += scrollYConsumed }
        var dy = dyUnconsumed - scrollYConsumed
        // The leftover goes to the inner view only when the event came from a different view.
        if (dy > 0 && target.id != targetViewId) {
            // 还有剩余，传递给 recyclerView
            val dyChildConsumed = consumeChildScroll(dy)
            dy -= dyChildConsumed
            consumed?.let { consumed[1] += dyChildConsumed }
        }
        // Whatever is still left is reported upward. For example, dyUnconsumed 100, self 30 and
        // child 50 report 80 consumed and 20 unconsumed.
        childHelper.dispatchNestedScroll(0, dyUnconsumed - dy, 0, dy, null, type, consumed)
    }

    /**
     * 强行拦截焦点
     * 让自身获取滚动同步
     */
    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        // The target is held weakly, and every later nested callback ignores targets other than
        // this one.
        nestedChild = WeakReference(target)
        return super.onStartNestedScroll(child, target, axes, type)
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        if (target != nestedChild?.get()) {
            return
        }
        //1. 计算 NestedCoordinationScrollView 顶端挤占 recyclerView 的偏移距离
        target.getLocationOnScreen(screenLocation)
        val top = screenLocation[1] - selfLocation[1]
        var dyConsumed = 0
        // This only handles forward scroll while the target's top is still below this view's top.
        // For example, dy 50 with top 20 consumes 20 and offers 30 to the parent.
        if (dy > 0 && top > 0) {
            // 2. 求出可以消耗的最小距离
            dyConsumed = dy.coerceAtMost(top)
            scrollBy(0, dyConsumed)
        }
        // 3. 假如还有剩余，就继续递归给自身的父 View（它会先清零 consumed，所以自身消耗在之后加上）
        dispatchNestedPreScroll(dx, dy - dyConsumed, consumed, null, type)
        consumed[1] += dyConsumed
    }

    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        if (target != nestedChild?.get()) {
            return false
        }
        return super.onNestedPreFling(target, velocityX, velocityY)
    }

    override fun onNestedFling(target: View, velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        // fling(0) starts a fling with zero velocity before the super call. Consumed flings and
        // flings from other targets return false.
        if (!consumed && target == nestedChild?.get()) {
            this.fling(0)
            return super.onNestedFling(target, velocityX, velocityY, consumed)
        } else {
            return false
        }
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int) {
        if (target != nestedChild?.get()) {
            return
        }
        // 触摸滚动
        dispatchChildScroll(target, dyUnconsumed, 0, null)
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int) {
        if (target != nestedChild?.get()) {
            return
        }
        dispatchChildScroll(target, dyUnconsumed, type, null)
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int, consumed: IntArray) {
        if (target != nestedChild?.get()) {
            return
        }
        dispatchChildScroll(target, dyUnconsumed, type, consumed)
    }

    /**
     * This replaces the base class's per-frame fling step and works directly on the reflected
     * scroller and fields.
     */
    override fun computeScroll() {
        // 全权控制滚动
        if (scroller.isFinished) {
            return
        }
        scroller.computeScrollOffset()
        val y = scroller.getCurrY()
        // This is the scroller's movement since the previous pass.
        var unconsumedY: Int = y - lastScrollerY

        // Writing back through the field keeps the base class's mLastScrollerY in step with this
        // loop.
        lastScrollerY = y
        //Dispatch up to the nested parent first
        scrollConsumed[1] = 0
        // Type 1 is the non-touch nested scroll type.
        dispatchNestedPreScroll(0, unconsumedY, scrollConsumed, null, 1)

        //Adjust unconsumed values based on what was consumed by the nested parent
        unconsumedY -= scrollConsumed[1]
        val range = getScrollRangeMethod.invoke(this) as Int
        if (unconsumedY != 0) {
            val oldScrollY = scrollY
            // The arguments are: no x delta, unconsumedY, the current scroll position, an x range
            // of 0, a y range of range, no overscroll distance, and not a touch event.
            overScrollByMethod.invoke(this,0, unconsumedY, scrollX, oldScrollY, 0, range, 0, 0, false)
            //at this point we may exceed the nested parent's range if it uses small increments, back up
            val scrolledDeltaY = scrollY - oldScrollY
            unconsumedY -= scrolledDeltaY
            scrollConsumed[1] = 0
            dispatchNestedScroll(0, scrolledDeltaY, 0, unconsumedY, scrollOffset, 1, scrollConsumed)
            unconsumedY -= scrollConsumed[1]
        }

        if (unconsumedY != 0) { //Reached the edge, notify
            val mode = overScrollMode
            val canOverscroll: Boolean = mode == OVER_SCROLL_ALWAYS || mode == OVER_SCROLL_IF_CONTENT_SCROLLS && range > 0
            // Movement left over in the negative direction means the top edge was hit, so the top
            // glow takes the current velocity.
            if (unconsumedY < 0) {
                if (canOverscroll) {
                    ensureGlowsMethod.invoke(this)
                    if (edgeGlowTop.isFinished) {
                        edgeGlowTop.onAbsorb(scroller.getCurrVelocity().toInt())
                    }
                }
            } else {
                // Movement left over in the positive direction means the bottom edge was hit, so
                // the inner view continues with the current velocity.
                val childView = findViewById<View>(targetViewId)
                if (childView is NestedScrollView) {
                    childView.fling(scroller.getCurrVelocity().toInt())
                } else if (childView is RecyclerView) {
                    childView.fling(0, scroller.getCurrVelocity().toInt())
                }
            }
            abortAnimatedScrollMethod.invoke(this)
        }
        if (!scroller.isFinished) {
            w.i0(this)
        } else {
            // 非触摸滚动
            stopNestedScroll(1)
        }
    }

    override fun getNestedScrollAxes(): Int {
        // The axes come from the base class's parent helper, which was taken by reflection in
        // init.
        return parentHelper.nestedScrollAxes
    }

    /**
     * 获取私有属性 mEdgeGlowTop
     */
    private val edgeGlowTop: EdgeEffect
        get() = ReflectUtils.getFieldValue(NestedScrollView::class.java,this,"mEdgeGlowTop") as EdgeEffect

    /**
     * 获取私有属性 mLastScrollerY
     */
    private var lastScrollerY: Int
        /**
         * The value is read through the reflected field, so it is always the base class's own
         * mLastScrollerY.
         */
        private get() = lastScrollerYField.get(this) as Int
        private set(value) {
            lastScrollerYField.setInt(this, value)
        }

}
