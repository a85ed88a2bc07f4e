/*
 * Binds one selectable topic row: ButterKnife fills checkView at construction, so bindTopic can
 * then copy the topic's name and checked flag into the RectCheckView.
 */
package com.welrino.tags_for_promo.view.adapter.sections

import android.view.View
import butterknife.BindView
import butterknife.ButterKnife
import com.welrino.tags_for_promo.view.widget.RectCheckView
import com.sunraylabs.tags_for_promo.R
import app.model.SelectableTag
import app.base.BaseViewHolder

class TopicItemViewHolder ( view: View ) : BaseViewHolder ( view ) {
  
  @BindView ( R.id.topic_checked_view )
  lateinit var checkView : RectCheckView
  
  init {
    ButterKnife.bind ( this , view )
  }
  
  fun bindTopic ( topic: SelectableTag ) {
    checkView.setText ( topic.name )
    checkView.setChecked ( topic.isChecked )
  }
}
