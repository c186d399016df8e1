/*
 * Adds to SuperViewHolder a mutable slot for one TextWatcher, which stays null until set.
 */
package com.zalvera.supplier.ui.dialog

import android.text.TextWatcher
import android.view.View

import com.zalvera.supplier.base.SuperViewHolder

class TextWatcherViewHolder(view: View?) : SuperViewHolder(view) {
    var textWatcher: TextWatcher? = null

}
