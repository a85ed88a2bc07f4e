/*
 * Hosts one fragment, a PayWallFragment unless createFragment is overridden, and skips the base
 * view-model bindings.
 */
package app.ads

import android.os.Bundle
import com.sunraylabs.tags_for_promo.R
import app.ui2.PayWallFragment

abstract class SingleFragmentActivity : BaseActivity() {

    override fun bindViewModel() {}

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_fragment)
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on a fresh start.
        if (savedInstanceState == null) showFragment()
    }

    protected open fun showFragment() {
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, createFragment(), null).commit()
    }

    protected open fun createFragment() = PayWallFragment()
}
