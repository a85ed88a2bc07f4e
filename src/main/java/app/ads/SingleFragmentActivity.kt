package app.ads

import android.os.Bundle
import app.R
import app.ui2.PayWallFragment

abstract class SingleFragmentActivity : BaseActivity() {

    /**
     * Left empty, so startup never observes the presenter, and commands, config responses and
     * errors are not dispatched.
     */
    override fun bindViewModel() {}

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.e)
        showFragment()
    }

    protected open fun showFragment() {
        supportFragmentManager.beginTransaction().replace(R.id.D, createFragment(), null).commit()
    }

    protected open fun createFragment() = PayWallFragment()
}
