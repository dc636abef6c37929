/*
 * Re-exposes resource ids from this package's R class as fields, with one nested object per
 * resource kind. @JvmField turns each into a plain static field, so Java callers read
 * AppRes.StringRes.text_data_empty directly, with no getter. A renamed or removed resource breaks
 * compilation here, so an edit to the XML must be mirrored in these names.
 */
package com.dorvivia.base

/**
 * The base layer's resource ids, gathered in one place.
 */
object AppRes {
    object AttrRes {
        @JvmField val colorPrimaryDark = R.attr.colorPrimaryDark
        @JvmField val theme_status_bar_dark_enable = R.attr.theme_status_bar_dark_enable
    }

    object ColorRes {
        @JvmField val color_status_bar_foreground_bg = R.color.color_status_bar_foreground_bg
    }

    object DrawableRes {
        @JvmField val dialog_bg = R.drawable.dialog_bg
        @JvmField val icon_loading = R.drawable.icon_loading
    }

    object IdRes {
        @JvmField val iv_loading_dialog = R.id.iv_loading_dialog
        @JvmField val tv_loading_dialog = R.id.tv_loading_dialog
    }

    object LayoutRes {
        @JvmField val dialog_loading = R.layout.dialog_loading
    }

    object StringRes {
        @JvmField val text_token_invalid = R.string.text_token_invalid
        @JvmField val text_network_not_available = R.string.text_network_not_available
        @JvmField val text_request_failure = R.string.text_request_failure
        @JvmField val text_data_empty = R.string.text_data_empty
    }

    object StyleRes {
        @JvmField val LoadingDialogStyle = R.style.LoadingDialogStyle
        @JvmField val BottomSheetStyle = R.style.BottomSheetStyle
    }

    /**
     * The bare styleable names are attribute arrays for obtainStyledAttributes, and the names with
     * an underscore suffix are indexes into those arrays, so VerifyCodeEditText_vcetLineColor only
     * makes sense with the typed array built from VerifyCodeEditText.
     */
    object Styleable {
        @JvmField val VerifyCodeEditText = R.styleable.VerifyCodeEditText
        @JvmField val VerifyCodeEditText_vcetLineSize = R.styleable.VerifyCodeEditText_vcetLineSize
        @JvmField val VerifyCodeEditText_vcetLineColor = R.styleable.VerifyCodeEditText_vcetLineColor
        @JvmField val VerifyCodeEditText_vcetLineSpace = R.styleable.VerifyCodeEditText_vcetLineSpace
        @JvmField val VerifyCodeEditText_vcetLineCount = R.styleable.VerifyCodeEditText_vcetLineCount
        @JvmField val TopLayout = R.styleable.TopLayout
        @JvmField val LoadingButton = R.styleable.LoadingButton
        @JvmField val SettingsItemView = R.styleable.SettingsItemView
    }
}
