/*
 * Onboarding screen 4, which offers an age on a looping horizontal wheel. onViewCreated builds the
 * wheel and adapter and keeps them, and attach later reads the centered item. A numeric item goes
 * to the host as completed data, and a non-numeric one shakes the wheel instead.
 */
package app.onboarding

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.carousel.CarouselViewMode
import app.consent2.LayoutIds
import app.consent2.ViewIds
import com.fenlavo.onboarding.view.widget.circular.CircleRecyclerView

class AgeSelectionFragment : OnboardingFragment(LayoutIds.ageSelection) {
    override val screenId: Int
        get() = 4

    private var wheel: CircleRecyclerView? = null
    private var adapter: CarouselAdapter? = null

    /**
     * Does nothing until onViewCreated has stored both the wheel and its adapter.
     */
    override fun attach() {
        val wheel = wheel
        val adapter = adapter
        if (wheel != null && adapter != null) {
            onAgeSelected(wheel, adapter)
        }
    }

    private fun onCenterItemClick(view: View) {
    }

    private fun onAgeSelected(view: CircleRecyclerView, adapter: CarouselAdapter) {
        val item = adapter.getItem(view.position)
        screenHost?.let { host ->
            try {
                val age = item.toInt()
                val data = Bundle()
                // The age is stored under the string key "1", so the host must read it with that
                // key.
                data.putInt(1.toString(), age)
                host.onScreenCompleted(screenId, data)
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                // This shake is shorter than the 2000 ms one played when the view is created.
                animateShake(view, 1567)
            }
        }
    }

    private fun animateShake(view: View, duration: Long) {
        // The keyframes swing translationX left and right and end at 0, so the view settles where
        // it started.
        ObjectAnimator.ofFloat(
            view,
            "translationX",
            0f, 35f, -35f, 100f, -100f, 60f, -65f, 35f, -35f, 10f, -10f, 0f
        )
            .setDuration(duration)
            .start()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The `!!` throws if the layout has no view with this id.
        val wheel = view.findViewById<CircleRecyclerView>(ViewIds.ageWheel)!!
        wheel.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        wheel.viewMode = CarouselViewMode()
        wheel.needCenterForce = true
        wheel.needLoop = true
        val adapter = CarouselAdapter()
        wheel.adapter = adapter
        wheel.setOnCenterItemClickListener(::onCenterItemClick)
        this.wheel = wheel
        this.adapter = adapter
        animateShake(wheel, 2000)
    }
}
