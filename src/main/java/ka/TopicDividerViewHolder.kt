/*
 * Holds a divider row's TextView and sets its name when the row is bound.
 */
package ka

import android.view.View
import android.widget.TextView
import com.sunraylabs.tags_for_promo.R
import app.base.BaseViewHolder

class TopicDividerViewHolder(itemView: View) : BaseViewHolder(itemView) {
    private val dividerText: TextView

    init {
        // Throws at construction if the inflated layout has no topic_divider view.
        dividerText = itemView.findViewById<TextView>(R.id.topic_divider)!!
    }

    fun bindName(name: String) {
        dividerText.setText(name)
    }
}
