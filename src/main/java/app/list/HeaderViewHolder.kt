/*
 * Holds a header row view together with the parent it was inflated into.
 */
package app.list

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class HeaderViewHolder(val group: ViewGroup, view: View) : RecyclerView.ViewHolder(view)
