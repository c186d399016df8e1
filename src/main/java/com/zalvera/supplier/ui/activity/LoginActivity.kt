/*
 * Runs the SMS-code login screen: a phone-number field and a code field share one watcher, which
 * enables login only when the number passes RegexUtils.isMobile and the code is non-empty. Sending
 * a code disables the send button and asks LoginPresenter for a code. Only a successful request
 * starts the countdown, which re-enables the button when it ends. If CommonData already holds a
 * customer id, area id and token, the token is validated first, and a valid one goes straight to
 * MainActivity. The presenter answers through the View callbacks below and is detached in
 * onDestroy, where the timer is also cancelled.
 */
package com.zalvera.supplier.ui.activity

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.text.Editable
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.zalvera.supplier.BaseActivity
import com.zalvera.supplier.R
import com.zalvera.supplier.color
import com.zalvera.supplier.component.LoadingDialog
import com.zalvera.supplier.config.CommonData
import com.zalvera.supplier.config.request_sms_code_time_interval
import com.zalvera.supplier.showToast
import com.zalvera.supplier.ui.other.FirstLaunchPopWindow
import com.zalvera.supplier.ui.presenter.LoginPresenter
import com.zalvera.supplier.utils.RegexUtils
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity(),LoginPresenter.View {
    private val mPresenter by lazy {
        LoginPresenter()
    }

    // Reading mPresenter here creates the lazy presenter during construction, so this activity is
    // attached before initView can trigger any request.
    init {
        mPresenter.attachView(this)
    }

    // The SMS countdown, cancelled with the screen
    private var countDownTimer: CountDownTimer? = null

    override fun layoutId() = R.layout.activity_login

    override fun initView() {
        ImmersionBar.with(this).statusBarDarkFont(true).init()

        et_mobile.addTextChangedListener(EditTextWatcher())

        et_sms_code.addTextChangedListener(EditTextWatcher())

        btn_send_sms.setOnClickListener {
            val mobile = et_mobile.text.toString()
            if (RegexUtils.isMobile(mobile)) {
                btn_send_sms.isEnabled = false

                if (!btn_send_sms.isEnabled) {
                    // The timer is only built here; the presenter callback below decides whether
                    // it starts.
                    countDownTimer = object : CountDownTimer(request_sms_code_time_interval, 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                            // Integer division truncates, so 59500 ms remaining shows as 59
                            // seconds.
                            val second = millisUntilFinished / 1000
                            btn_send_sms.text = String.format("重新发送（%ss）", second)
                        }

                        override fun onFinish() {
                            btn_send_sms.isEnabled = true
                            btn_send_sms.text = "重新发送"
                        }
                    }

                    // On failure the button is re-enabled at once so the user can retry, and the
                    // countdown never starts.
                    mPresenter.requestSMSCode(mobile) {
                        if (it) {
                            countDownTimer?.start()
                            openKeyBoard(et_sms_code, this)
                        } else {
                            btn_send_sms.isEnabled = true
                        }
                    }
                }
            } else {
                showToast("请输入正确的手机号")
            }

        }

        setupUserAgreementTextView()

        btn_login.setOnClickListener {
            mPresenter.login(et_mobile.text.toString(), et_sms_code.text.toString())
        }

        //自动登录
        if (CommonData.customerId.isNotEmpty()&&CommonData.areaId.isNotEmpty()&&CommonData.token.isNotEmpty()){
            // Auto-login runs only when all three stored values are non-empty, and the loading
            // dialog stays up until validateToken answers.
            LoadingDialog.getInstance(this).show()
            mPresenter.validateToken(CommonData.token){ isVerify ->
                if (isVerify) {
                    // A valid token opens MainActivity 200 ms later, while the dialog is cancelled
                    // right away in both outcomes. An invalid token leaves the user here to log in
                    // by SMS.
                    Handler().postDelayed({
                        MainActivity.open(this)
                        finish()
                    }, 200)
                }
                LoadingDialog.getInstance(this).cancel()

            }
        }

        // Posting to clRoot delays the popup until the view hierarchy has been laid out.
        clRoot.post {
            if (!CommonData.isFirstLaunch) {
                val pop = FirstLaunchPopWindow(this)
                // Rejecting closes the screen. Agreeing sets CommonData.isFirstLaunch to true, so
                // the check above skips the popup afterwards.
                pop.onClickedReject = {
                    finish()
                }
                pop.onClickedAgree = {
                    pop.dismiss()
                    CommonData.isFirstLaunch = true
                }
                pop.setOutSideDismiss(false)
                pop.setClipChildren(true)
                // Outside taps and back presses cannot dismiss the popup, so the user must pick
                // one of its two buttons.
                pop.setBackPressEnable(false)
                pop.showPopupWindow()
            }
        }
    }

    /**
     * 配置用户协议
     */
    private fun setupUserAgreementTextView() {
        val userAgreement = "《用户使用协议》"
        val privacyPolicy = "《隐私政策》"
        val startT = "您已认真阅读理解并同意"
        val endT = '和'
        val tipText = "$startT$userAgreement$endT$privacyPolicy"
        val userAgreementSpannableString = SpannableString(tipText)
        val clickableSpan1 = UserAgreementClickableSpan(this@LoginActivity, userAgreement)
        val clickableSpan2 = UserAgreementClickableSpan(this@LoginActivity, privacyPolicy)
        arrayListOf(userAgreement,privacyPolicy).forEach {tipString ->
            val startIndex = tipText.indexOf(tipString)
            if (startIndex >= 0) {
                // Each title gets its own span instance, and the title text chosen here is the one
                // that span was built with.
                userAgreementSpannableString.setSpan(if (tipString==userAgreement){clickableSpan1}else{clickableSpan2}, startIndex, startIndex + tipString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                userAgreementSpannableString.setSpan(ForegroundColorSpan(this@LoginActivity.color(R.color.app_color_theme_7)), startIndex, startIndex + tipString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        tvUserAgreement.let {
            it.text = userAgreementSpannableString
            // LinkMovementMethod lets the view deliver taps to ClickableSpan; the listener below
            // narrows which touches get consumed.
            it.movementMethod =  LinkMovementMethod.getInstance()

            // 只在点中协议链接时消费触摸事件，抬起时触发点击
            it.setOnTouchListener(object : View.OnTouchListener{
                // The touch point is turned into a text offset by removing the padding, adding the
                // scroll, and then finding the line and the character at that x position. DOWN and
                // UP over a clickable span return true, and only UP calls onClick. Every other
                // touch returns false and falls through to the view's normal handling.
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    var ret = false
                    val widget = v as TextView
                    val text = widget.text
                    val stext = Spannable.Factory.getInstance()
                            .newSpannable(text)
                    var layout: Layout?
                    var line = 0
                    var off = 0

                    val action = event.action

                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                        var x = event.x.toInt()
                        var y = event.y.toInt()

                        x -= widget.totalPaddingLeft
                        y -= widget.totalPaddingTop

                        x += widget.scrollX
                        y += widget.scrollY

                        layout = widget.layout
                        line = layout.getLineForVertical(y)
                        off = layout.getOffsetForHorizontal(line, x.toFloat())

                        val link = stext.getSpans(off, off,
                                ClickableSpan::class.java)

                        if (link.isNotEmpty()) {
                            if (action == MotionEvent.ACTION_UP) {
                                link[0].onClick(v)
                            }

                            ret = true
                        }
                    }

                    return ret
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops onTick and onFinish from updating the button after the screen is gone.
        countDownTimer?.cancel()
        mPresenter.detachView()
    }

    inner class EditTextWatcher:TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            // Both fields use this watcher, so editing either one re-checks the number and the
            // code together.
            btn_login.isEnabled = RegexUtils.isMobile(et_mobile.text.toString()) && et_sms_code.text.toString().length > 0
        }
    }

    override fun initData() {

    }

    override fun start() {
    }

    override fun loginSuccess() {
        MainActivity.open(this)
        // Finishing removes this screen, so back does not return to the login form.
        finish()
    }

    override fun showError(errorMsg: String, errorCode: Int) {
        showToast(errorMsg)
    }

    override fun showLoading() {
        mLayoutStatusView?.showLoading()
    }

    override fun dismissLoading() {
        mLayoutStatusView?.showContent()
    }

    override fun closeSoftKeyboard() {
        // Both fields are cleared of the keyboard because either one may hold focus.
        closeKeyBoard(et_mobile, applicationContext)
        closeKeyBoard(et_sms_code, applicationContext)
    }

    companion object {
        fun open(context: Context?) {
            // A null context makes the call return without starting anything.
            val intent = Intent(context ?: return, LoginActivity::class.java)
            // NEW_TASK with CLEAR_TASK empties the current task, so login becomes its only screen;
            // NEW_TASK also allows calling this from a context that is not an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)
        }
    }
}
