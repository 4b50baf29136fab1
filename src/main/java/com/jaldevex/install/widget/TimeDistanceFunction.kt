/*
 * Compares a node's time with a fixed timestamp, negative when the node is earlier, so
 * binarySearch can locate that time among time-sorted nodes.
 */
package com.jaldevex.install.widget

import com.jaldevex.install.data.RecommendTimelineNode

class TimeDistanceFunction(private val timestamp: Long) : Function1<RecommendTimelineNode, Int> {
    override fun invoke(node: RecommendTimelineNode): Int {
        return distanceFrom(node)
    }

    fun distanceFrom(node: RecommendTimelineNode) = node.time.compareTo(timestamp)
}
