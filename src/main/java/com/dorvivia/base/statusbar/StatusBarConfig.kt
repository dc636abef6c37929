package com.dorvivia.base.statusbar

/**
 * How a screen wants its status bar drawn; null leaves the theme's.
 */
class StatusBarConfig
