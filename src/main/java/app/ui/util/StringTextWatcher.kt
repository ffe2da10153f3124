/*
 * Passes the whole text to the callback after each edit and ignores the other two hooks. Because
 * the conversion is Kotlin's nullable toString, a null Editable arrives as the string "null".
 */
package app.ui.util

import android.text.Editable
import android.text.TextWatcher

class StringTextWatcher(
    private val callback: (String) -> Unit
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        val text = s.toString()
        callback.invoke(text)
    }
}
