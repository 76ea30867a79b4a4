/*
 * Streams a text field's edits: once init has run, each completed change emits the current text,
 * and each further init call adds a duplicate listener.
 */
package com.ixtavan.tata.library.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import io.reactivex.subjects.BehaviorSubject

class AutoCompleteEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {
    /**
     * Replays the latest text to new subscribers, and stays empty until the first edit after init.
     */
    val afterTextChangeEvents: BehaviorSubject<CharSequence> = BehaviorSubject.create()
    fun init() {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // A null Editable is sent as an empty string, so subscribers never receive null.
                afterTextChangeEvents.onNext(s ?: "")
            }
        })
    }
}
