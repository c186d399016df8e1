/*
 * Hosts the CartFragment that the layout declares and turns on its top bar back button. Beyond
 * that, the activity has no logic.
 */
package com.zalvera.supplier.ui.activity

import android.content.Context
import android.content.Intent
import com.zalvera.supplier.BaseActivity
import com.zalvera.supplier.R
import com.zalvera.supplier.ui.fragment.CartFragment

class CartActivity : BaseActivity() {
    private lateinit var cartFragment: CartFragment

    override fun start() {

    }

    override fun initView() {
        // The fragment is looked up by id in activity_cart. The unsafe cast throws if no
        // CartFragment with that id is present.
        cartFragment = supportFragmentManager.findFragmentById(R.id.fragmentCart) as CartFragment
        cartFragment.run {
            showTopBarBackButton()
        }
    }

    companion object {
        fun open(context: Context?) {
            // Returns without starting anything when context is null.
            val intent = Intent(context ?: return, CartActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun initData() {

    }

    override fun layoutId(): Int = R.layout.activity_cart


}
