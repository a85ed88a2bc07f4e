package app.base

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import app.di.R
import app.dialog.MessageDialog

/** Base of the app's fragments; the layout id, when given, is inflated as the fragment's view. */
abstract class BaseFragment : Fragment {

    constructor() : super()

    constructor(@LayoutRes layoutId: Int) : super(layoutId)

    /** A dialog with the error's text under the error title and an OK button. */
    fun errorDialog(error: Throwable): MessageDialog =
        messageDialog(getString(R.string.error_title), error.toString())

    fun messageDialog(title: String, message: String): MessageDialog =
        MessageDialog.Builder().setTitle(title).setMessage(message).setPositiveText(android.R.string.ok).build()
}
