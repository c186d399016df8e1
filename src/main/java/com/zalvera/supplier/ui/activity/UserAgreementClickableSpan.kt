/*
 * Link span for the agreement labels in a text. Tapping a span whose content equals one of the two
 * bracketed constants opens `UserAgreementActivity` with the matching type code. Any other content
 * does nothing.
 */
package com.zalvera.supplier.ui.activity

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class UserAgreementClickableSpan(val context: Context, val content: String) : ClickableSpan() {

    override fun onClick(widget: View) {
        when {
            content == userAgreement -> UserAgreementActivity.open(context, UserAgreementActivity.TYPE_USER_AGREEMENT)
            content == privacyPolicy -> UserAgreementActivity.open(context, UserAgreementActivity.TYPE_PRIVACY_POLICY)
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = ds.linkColor
        ds.isUnderlineText = true
    }

    companion object {
        /**
         * Compared with `==` against the span's content, so the brackets must be part of the text
         * the span was created with.
         */
        const val userAgreement = "《用户使用协议》"
        const val privacyPolicy = "《隐私政策》"
    }
}
