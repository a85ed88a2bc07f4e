/*
 * Binds a section header row: ButterKnife fills nameTextView from the row view at construction,
 * and setName writes the given string into that label.
 */
package com.welrino.tags_for_promo.view.adapter.sections

import android.view.View
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.sunraylabs.tags_for_promo.R
import app.base.BaseViewHolder

class TopicHeaderViewHolder ( view: View ) : BaseViewHolder ( view ) {
  
  @BindView ( R.id.topic_language_label )
  lateinit var nameTextView : TextView
  
  init {
    ButterKnife.bind ( this , view )
  }
  
  fun setName ( name: String ) {
    nameTextView.text = name
  }
}
