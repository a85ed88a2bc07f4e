/*
 * Base for onboarding fragments; screenHost is the activity when it implements OnboardingHost, and
 * null otherwise.
 */
package app.onboarding

import androidx.fragment.app.Fragment

abstract class OnboardingFragment : Fragment, ConsentHost {
    constructor() : super()
    constructor(layoutId: Int) : super(layoutId)

    open val screenHost: OnboardingHost?
        get() = activity as? OnboardingHost
}
