package app.base

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/** Base of the app's fragments; the layout id, when given, is inflated as the fragment's view. */
abstract class BaseFragment : Fragment {

    constructor() : super()

    constructor(@LayoutRes layoutId: Int) : super(layoutId)
}
