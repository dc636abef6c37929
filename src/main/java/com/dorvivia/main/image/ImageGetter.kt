/*
 * Image getter fixed to type 0, so it uses the avatar tag.
 */
package com.dorvivia.main.image

import com.dorvivia.base.activity.BaseActivity

class ImageGetter(activity: BaseActivity,
                  callback: ImageGetterCallback?) : AbsImageGetter(0, activity, callback)
