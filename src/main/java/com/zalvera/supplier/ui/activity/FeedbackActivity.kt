/*
 * Collects feedback text and a mobile number and submits them through FeedbackPresenter. A text
 * watcher cuts the feedback to maxLength characters and refreshes the counter and the commit
 * button after every edit. The button is enabled only while the feedback length is between
 * minLength and maxLength inclusive. Submitting hides the keyboard and calls commitFeedback; on
 * success a toast is shown and the activity finishes one second later.
 */
package com.zalvera.supplier.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import com.zalvera.supplier.BaseActivity
import com.zalvera.supplier.R
import com.zalvera.supplier.hideKeyboard
import com.zalvera.supplier.showToast
import kotlinx.android.synthetic.main.activity_feedback.*

class FeedbackActivity : BaseActivity(), FeedbackPresenter.View {
    private val minLength = 5
    private val maxLength = 500

    private var mPresenter: FeedbackPresenter = FeedbackPresenter()

    init {
        mPresenter.attachView(this)
    }

    override fun onDestroy() {
        mPresenter.detachView()
        super.onDestroy()
    }

    override fun start() {
    }

    override fun initData() {
    }

    override fun initView() {
        et_feedback.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(editable: Editable?) {
                editable?.run {
                    var text = editable.toString()
                    text?.run {
                        if (text.length > maxLength) {
                            // Replacing the text fires afterTextChanged again, and that nested
                            // pass sees exactly maxLength characters, so it skips this branch.
                            // Example: a paste that brings the text to 520 characters keeps the
                            // first 500 and moves the cursor to the end.
                            et_feedback.setText(text.substring(0, maxLength))
                            et_feedback.setSelection(maxLength)
                        }
                        updateTextCount()
                        updateCommitButtonState()
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        et_mobile.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(editable: Editable?) {
                // Runs the same check as the feedback field, and that check reads only the
                // feedback text.
                updateCommitButtonState()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        btn_commit.setOnClickListener{
            hideKeyboard(this@FeedbackActivity)
            mPresenter.commitFeedback(et_feedback.text.toString(), et_mobile.text.toString())
        }

    }

    private fun updateTextCount() {
        tv_count.text = "${et_feedback.text.toString().length}/${maxLength}"
    }

    private fun updateCommitButtonState() {
        val text = et_feedback.text.toString()
        // Example: with 4 characters the button stays disabled; any length from 5 to 500 enables
        // it.
        btn_commit.setEnabled(text.length >= minLength && text.length <= maxLength)
    }

    override fun layoutId(): Int = R.layout.activity_feedback

    companion object {
        fun open(context: Context?) {
            var intent = Intent(context ?: return, FeedbackActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun commitSuccess() {
        showToast("提交成功")
        // The no-argument Handler binds to the looper of the calling thread, so finish runs on
        // that thread after 1000 ms.
        Handler().postDelayed({
            finish()
        },1000)
    }

}
