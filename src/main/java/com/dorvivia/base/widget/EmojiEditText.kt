/*
 * Restricts typed or pasted text to letters, digits, CJK ideographs and a listed set of
 * punctuation. It installs an input filter that rejects a whole inserted chunk if any character in
 * it falls outside that set.
 */
package com.dorvivia.base.widget

import android.content.Context
import android.text.InputFilter
import android.text.Spanned
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import java.util.regex.Pattern

open class EmojiEditText(context: Context, attributeSet: AttributeSet?) : AppCompatEditText(context, attributeSet) {

    /**
     * Negated character class, so a match means the text holds at least one character outside the
     * allowed set.
     */
    private val emojiPattern: String = ("[^a-zA-Z0-9\\u4E00-\\u9FA5_,.?!:;…~_\\-\"\"/@*+'()<>{}/"
            + "[/]()<>{}\\[\\]=%&\$|\\/♀♂#¥£¢€\"^` ，。？！：；……～“”、“（）”、（——）‘’＠‘·’＆＊＃《》￥《〈〉》〈＄〉［］￡［］｛｝｛｝￠【】【】％〖〗〖〗／〔〕〔〕＼『』『』＾「」「」｜﹁﹂\uff40．]")

    init {
        initFilters()
    }

    private fun initFilters() {
        setFilters(arrayOf(getInputFilterProhibitEmoji()))
    }

    //允许文字，数字和部分符号，禁止emoji表情符等
    private fun getInputFilterProhibitEmoji(): InputFilter {
        return object  : InputFilter {

            private val pattern = Pattern.compile(emojiPattern)

            override fun filter(
                source: CharSequence, start: Int, end: Int,
                dest: Spanned, dstart: Int, dend: Int
            ): CharSequence? {
                // Line breaks are stripped before matching so they alone never cause rejection.
                // Returning null keeps the input as typed, while returning an empty string drops
                // the whole insertion. For example, pasting "ab" followed by an emoji inserts
                // nothing.
                val sourceStr = source.toString()
                    .replace("\r\n", "")
                    .replace("\r", "")
                    .replace("\n", "")
                val emoji = pattern.matcher(sourceStr)
                return if (!emoji.find()) {
                    null
                } else {
                    ""
                }
            }
        }
    }

    /**
     * Replaces the filters set at construction with both the character filter and the length
     * limit. A plain setFilters call elsewhere would drop the character check.
     */
    fun setProhibitEmoji(maxLength: Int) {
        setFilters(arrayOf(getInputFilterProhibitEmoji(), InputFilter.LengthFilter(maxLength)))
    }

}
