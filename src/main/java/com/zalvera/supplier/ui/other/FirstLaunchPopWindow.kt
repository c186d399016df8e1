/*
 * Shows a popup with the user agreement and privacy notice text and Reject and Agree buttons. The
 * popup library calls onCreateContentView, which inflates the layout, wires the buttons and styles
 * the text. Each button only invokes its callback property, which is read at click time, so
 * callers can set it after construction and must dismiss the popup themselves. Both agreement
 * titles in the text become coloured, tappable spans. Show and dismiss use vertical translations
 * over 300 ms that mirror each other.
 */
package com.zalvera.supplier.ui.other

import android.app.Activity
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.animation.Animation
import android.widget.Button
import android.widget.TextView
import com.zalvera.supplier.R
import com.zalvera.supplier.color
import com.zalvera.supplier.ui.activity.UserAgreementClickableSpan
import razerdp.basepopup.BasePopupWindow

class FirstLaunchPopWindow(context: Activity) : BasePopupWindow(context) {
    /**
     * Assigned in onCreateContentView before updateContent runs, because updateContent reads views
     * from it.
     */
    private lateinit var mView: View

    /**
     * A null callback makes its button a no-op.
     */
    var onClickedAgree: (() -> Unit)? = null
    var onClickedReject: (() -> Unit)? = null

    override fun onCreateContentView(): View {
        mView = createPopupById(R.layout.popup_window_first_launch)
        updateContent()
        return mView
    }

    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(-1f, 0f, 300)
    }

    override fun onCreateDismissAnimation(): Animation {
        // Reverses the show range so the popup leaves the way it came in.
        return getTranslateVerticalAnimation(0f, -1f, 300)
    }

    private fun updateContent() {
        mView.findViewById<Button>(R.id.btnReject).setOnClickListener {
            onClickedReject?.invoke()
        }
        mView.findViewById<Button>(R.id.btnAgree).setOnClickListener {
            onClickedAgree?.invoke()
        }
        setupUserAgreementTextView()
    }

    private fun setupUserAgreementTextView() {
        // trimIndent strips the shared leading indentation and keeps the blank line as a paragraph
        // break.
        val text = """
            亲爱的用户，欢迎使用示例订货APP！
            我们依据最新的监管要求，请您务必先阅读《用户使用协议》和《隐私政策》，此外特向您说明如下：
            
            1.为向您提供订货相关基本功能，我们会收集、使用必要相关信息。
            2.基于您的授权，我们可能会获取您的电话、位置等信息，您有权拒绝或取消授权。
            3.我们会采取业界合理可行的安全措施保护您的信息安全。
            4.未经您同意，我们不会从第三方处获取、共享或向其提供您的信息。
            5.您可以查询、更正、删除您的个人信息，我们也提供了账户注销渠道。
        """.trimIndent()

        val sp = SpannableString(text)

        val userProtocol = "《用户使用协议》"
        val privacyProtocol = "《隐私政策》"
        // The order must match protocolList below, because spans are picked by the same index.
        val linkSpans = ArrayList<UserAgreementClickableSpan>()
        linkSpans.add(UserAgreementClickableSpan(context, userProtocol))
        linkSpans.add(UserAgreementClickableSpan(context, privacyProtocol))

        val protocolList = arrayListOf(userProtocol, privacyProtocol)
        protocolList.forEachIndexed { index, protocol ->
            val start = text.indexOf(protocol)
            if (start >= 0) {
                // The end is exclusive, so the eight-character 《用户使用协议》 spans start to start+8.
                // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
                val end = start + protocol.length
                sp.setSpan(linkSpans[index], start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                val colorTheme7 = context.color(R.color.app_color_theme_7)
                sp.setSpan( ForegroundColorSpan(colorTheme7), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        val tv = mView.findViewById<TextView>(R.id.tvContent)
        tv.text = sp
        // Without LinkMovementMethod, taps on the clickable spans are not delivered.
        tv.movementMethod = LinkMovementMethod.getInstance()
    }
}
