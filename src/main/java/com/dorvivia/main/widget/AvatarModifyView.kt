/*
 * Image view for choosing an avatar crop: it draws the image through a matrix, darkens everything
 * outside a circular window and lets the user drag and pinch the image beneath that window.
 * onSizeChanged places the circle from the XML offsets, and the first onDraw that has both sizes
 * known scales and centres the image on the circle in initMatrix. onTouch feeds both the scale
 * detector and its own drag handling; each of these edits drawMatrix, calls constrainTranslation
 * and reapplies the matrix. getSelectBitmap reads the same matrix to copy the pixels under the
 * circle's bounding square into a new bitmap. All geometry is in view coordinates, and drawMatrix
 * maps drawable pixels into them.
 */
package com.dorvivia.main.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.ScaleGestureDetector.OnScaleGestureListener
import android.view.View
import android.view.View.OnTouchListener
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.dorvivia.base.utils.LogUtils
import com.dorvivia.main.R

class AvatarModifyView : AppCompatImageView, OnScaleGestureListener, OnTouchListener {

    // 放大缩小手势检测
    private lateinit var mScaleDetector: ScaleGestureDetector
    // 蒙罩层画笔
    private val maskPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * DST_OUT erases the circle from the mask; CLEAR wipes the mask bitmap before it is refilled
     * on each frame.
     */
    private val XFERMODE_DST_OUT = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    private val XFERMODE_CLEAR = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

    // 半透明
    private var maskColor: Int = Color.parseColor("#E0141414")
    /**
     * Both are created lazily at the view's size in drawMask and are set to null in onSizeChanged,
     * so the next draw rebuilds them at the new size.
     */
    private var maskCanvas: Canvas? = null // to draw mask
    private var maskBitmap: Bitmap? = null // mask bitmap
    // 中心点的x轴
    private var circleX: Float = 0f // circle center x
    // 中心点的y轴
    private var circleY: Float = 0f // circle center y
    /**
     * Recomputed in onSizeChanged; this starting value applies only before the first layout.
     */
    private var circleRadius: Float = 10f // circle radius

    // xml 水平偏离中心点的位
    private var offsetX: Float = 0f // circle offset x from center
    // xml 垂直方向偏离中心点的位置，非不为空的时候，offsetY不计算在内容
    private var offsetYRatio: Float = 0f // circle offset y ratio  from center

    // xml 垂直方向偏离中心的位置,当offsetYRatio＞0时，忽略此值
    private var offsetY: Float = 0f // circle offset y from center

    /**
     * 图片的变换矩阵
     */
    private val drawMatrix = Matrix()
    // 上一次触摸点的x轴、y轴
    private val lastTouch = PointF()

    /**
     * Shared by onTouch and the scale callbacks: a pinch sets TOUCH_SCALE, and onScaleEnd then
     * sets TOUCH_NONE, so one-finger moves do not pan again until the next ACTION_DOWN.
     */
    private var touchState: Int = TOUCH_NONE

    // initMatrix sets minScale for this view's own image and size
    private var maxScale: Float = 4f
    /**
     * maxScale caps the zoom at 4; onScale compares both bounds against the matrix's MSCALE_X
     * entry.
     */
    private var minScale: Float = 1f


    /**
     * 初始化的时候,是否已经初始化完毕
     */
    private var matrixInitialized: Boolean = false

    companion object {
        private const val TAG = "AvatarModifyView"

        // 3X3 matrix array
        private val matrixValues = FloatArray(9)
        /**
         * Values for touchState: no gesture, a one-finger drag, or a pinch in progress.
         */
        private const val TOUCH_NONE = 0
        private const val TOUCH_DRAG = 1
        private const val TOUCH_SCALE = 2


    }

    /**
     * Only the two-argument constructor is declared, so the view can be inflated from XML but
     * cannot be built in code from a Context alone.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(context, attrs)
    }


    /**
     * getDimension returns pixels, so offsetX and offsetY are already in view units, while
     * offsetYRatio is a fraction of the view height. With null attrs all offsets stay 0, so the
     * circle spans the full width and touches the top edge.
     */
    private fun readAttributes(context: Context, attrs: AttributeSet?) {

        if (null != attrs) {
            var typedArray: TypedArray = context.obtainStyledAttributes(attrs,R.styleable.AvatarModifyView)
            offsetX = typedArray.getDimension(R.styleable.AvatarModifyView_amvOffsetX,0f)
            offsetYRatio = typedArray.getFloat(R.styleable.AvatarModifyView_amvOffsetYRatio,0f)
            offsetY = typedArray.getDimension(R.styleable.AvatarModifyView_amvOffsetYValue,0f)
            maskColor = typedArray.getColor(R.styleable.AvatarModifyView_amvMaskColor, maskColor)

            typedArray.recycle()
        }

        // 使用矩阵方式显示图片
        super.setScaleType(ImageView.ScaleType.MATRIX)
        // 操作，双手放大缩小手势检测器
        mScaleDetector = ScaleGestureDetector(context, this)
        // 监听触摸事件
        setOnTouchListener(this)
        // 设置绘制的风格（填充）
        maskPaint.style = Paint.Style.FILL
    }

    /**
     * 尺寸发生变化后，
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // remove mask instance
        maskBitmap = null
        maskCanvas = null
        // The diameter is the width less offsetX on both sides, so the circle is always centred
        // horizontally. Example: w=1080 and offsetX=90 give radius 450 and circleX 540; with
        // offsetYRatio 0.2 and h=1920, circleY = 384 + 450 = 834.
        circleRadius = (w - 2 * offsetX) / 2

        circleX = offsetX + circleRadius
        if (offsetYRatio > 0) {
            circleY = h * offsetYRatio + circleRadius
        } else {
            circleY = offsetY + circleRadius
        }
    }

    /**
     * 绘制蒙层
     */
    private fun drawMask() {
        // 初始化画布
        if (null == maskCanvas || null == maskBitmap) {
            // The mask covers the whole view and is allocated only on the first draw or after a
            // size change.
            maskBitmap = Bitmap.createBitmap(
                width,
                height,
                Bitmap.Config.ARGB_8888
            )
            maskCanvas = Canvas(maskBitmap!!)
        }

        // Clearing first makes each frame start from a transparent bitmap, so the overlay colour
        // does not pile up across frames and the previous hole is filled again.
        maskPaint.xfermode = XFERMODE_CLEAR
        maskCanvas?.drawPaint(maskPaint)
        if (null != maskCanvas) {
            maskCanvas?.drawColor(maskColor)
        }
    }

    /**
     * 重新绘制屏幕
     */
    override fun onDraw(canvas: Canvas) {
        // super draws the image through the image matrix first; the mask is then rebuilt, the
        // circle is erased from it and the result is drawn on top, so the image shows only through
        // the hole.
        super.onDraw(canvas)
        // Called on every draw, but initMatrix does its work only once.
        initMatrix()
        drawMask()
        var bgBitmap: Bitmap? = maskBitmap

        bgBitmap?.let {

            maskPaint.xfermode = XFERMODE_DST_OUT
            maskCanvas?.drawCircle(
                circleX,
                circleY,
                circleRadius, maskPaint
            )
            canvas?.drawBitmap(it, 0f, 0f, null)
        }
    }

    /**
     * 初始化图片矩阵，使图片居中于圆形区域
     */
    private fun initMatrix() {
        // matrixInitialized is never reset here, so a later size change does not re-centre the image.
        if (matrixInitialized) {
            return
        }

        var drawable: Drawable? = drawable

        if (null == drawable) {
            return
        }
        // 视图的宽和高
        var width: Int = width
        var height: Int = height
        // 图片的宽和高
        var imageWidth: Int = drawable.getIntrinsicWidth()
        var imageHeight: Int = drawable.getIntrinsicHeight()

        // Returns without setting matrixInitialized, so the next onDraw retries once sizes are known.
        if (width == 0 || height == 0 || imageWidth == 0 || imageHeight == 0) {
            return
        }

        // fitHorizontal is set when the view is smaller than the circle in either direction; in
        // that case minScale comes from the view size instead of the image size.
        var fitHorizontal = false
        var scaleX = 1f
        var scaleY = 1f
        // 圆形的实际直径
        var diameter = getDiameter()

        // 视图宽度小于直径时需要放大
        if (width < diameter) {
            fitHorizontal = true
            scaleX = diameter / width
        }

        if (height < diameter) {
            fitHorizontal = true
            scaleY = diameter / height
        }

        // 最小缩放尺寸
        var scale = Math.max(scaleX, scaleY)
        if (fitHorizontal) {
            minScale = scale
        } else {
            // Each axis's ratio makes that side equal the diameter, and the larger ratio makes the
            // shorter side fill the circle. Example: diameter 900 and an image of 600x400 give 1.5
            // and 2.25, so minScale is 2.26 and the image shows 1356x904, covering the circle.
            var defaultScaleX = diameter / imageWidth
            var defaultScaleY = diameter / imageHeight

            minScale = Math.max(defaultScaleX, defaultScaleY) + 0.01f
        }


        // Center the image in circle
        var deltaX = imageWidth / 2f
        // Scaling about the image's own centre keeps that point fixed, and the translation then
        // moves it to the circle centre, so the image ends up centred on the circle.
        var deltaY = imageHeight / 2f
        // 进行缩放
        drawMatrix.postScale(minScale, minScale, deltaX, deltaY)

        // 移动到圆心
        drawMatrix.postTranslate(
            circleX - deltaX,
            circleY - deltaY
        )
        // 应用矩阵
        setImageMatrix(drawMatrix)

        matrixInitialized = true
    }

    /**
     * 进行放大缩小手势操作
     */
    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        // Returning true makes the detector keep delivering onScale for this gesture.
        touchState = TOUCH_SCALE
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
        touchState = TOUCH_NONE
    }

    override fun onScale(scaleGestureDetector: ScaleGestureDetector): Boolean {
        if (null == scaleGestureDetector) {
            return true
        }

        var scale: Float = getScale()
        // A zero scale would make the bound ratios below divide by zero, so the gesture is dropped
        // instead.
        if (0f == scale) {
            touchState = TOUCH_NONE
            return true
        }

        var scaleFactor: Float = scaleGestureDetector.scaleFactor
        // MSCALE_X equals the zoom because only postScale and postTranslate are applied to
        // drawMatrix. Zooming in is allowed from at least minScale and zooming out from at most
        // maxScale, and the factor is then clamped so the scale lands exactly on a bound. Example:
        // minScale 2, scale 2.2 and factor 0.8 give 1.76, so the factor becomes 2/2.2 and the new
        // scale is 2.
        if ((scale >= minScale && scaleFactor > 1f) || (scale <= maxScale && scaleFactor < 1f)) {
            var newScale: Float = scale * scaleFactor

            if (newScale <= minScale) {
                scaleFactor = minScale / scale
            } else if (newScale >= maxScale) {
                scaleFactor = maxScale / scale
            }
            var focusX:Float = scaleGestureDetector.getFocusX()
            var focusY: Float = scaleGestureDetector.getFocusY()
            drawMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY)
            // Scaling about the finger focus can pull an image edge inside the circle, so the
            // translation is corrected before the matrix is applied.
            constrainTranslation()

            setImageMatrix(drawMatrix)
        }
        return true
    }

    /**
     * 获取放大的尺寸
     */
    private fun getScale(): Float {
        return getMatrixValue(Matrix.MSCALE_X)
    }

    /**
     * 获取矩阵中指定位置的值
     */
    private fun getMatrixValue(matrixValueIndex: Int): Float {
        // getValues fills the nine-element scratch array in row-major order, and the index
        // constants from Matrix select one entry.
        drawMatrix.getValues(matrixValues)
        return matrixValues[matrixValueIndex]
    }

    override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {

        // With no drawable the event is not consumed and nothing moves.
        if (null == drawable) {
            return false
        }

        if (null == motionEvent) {
            return false
        }

        var event = motionEvent
        // 交给缩放手势检测器处理
        mScaleDetector.onTouchEvent(event)

        // ACTION_MASK strips the pointer-index bits; ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // match no branch, so they leave touchState as it is.
        var action: Int = event.getAction() and MotionEvent.ACTION_MASK
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                touchState = TOUCH_DRAG
                lastTouch.set(event.x, event.y)
            }
            MotionEvent.ACTION_UP -> {
                touchState = TOUCH_NONE
            }
            MotionEvent.ACTION_MOVE -> {
                if (touchState == TOUCH_DRAG && event.getPointerCount() == 1) {
                    // 拖拽移动
                    var currentX: Float = event.x
                    var currentY: Float = event.y
                    // 偏离的X轴
                    var deltaX: Float = currentX - lastTouch.x
                    // 偏离的Y轴值
                    var deltaY: Float = currentY - lastTouch.y

                    var rf: RectF? = getMatrixRectF()
                    // 实际进行圆的尺寸
                    var diameter: Float = getDiameter()

                    // An axis on which the displayed image is no larger than the circle is locked,
                    // and the other axis follows the finger one to one. getMatrixRectF never
                    // returns null, so the !! cannot throw.
                    var moveX: Float = if (rf!!.width() <= diameter) {
                        0f
                    } else {
                        deltaX
                    }

                    var moveY: Float = if (rf!!.height() <= diameter) {
                        0f
                    } else {
                        deltaY
                    }
                    drawMatrix.postTranslate(
                        moveX,
                        moveY
                    )
                    constrainTranslation()
                    setImageMatrix(drawMatrix)

                    // Storing the current point means each move applies only the change since the
                    // previous event.
                    lastTouch.set(currentX, currentY)
                }
            }
        }
        return true
    }

    /**
     * 获取圆的直径
     */
    private fun getDiameter(): Float {
        return circleRadius * 2f
    }

    /**
     * 限制图片不移出圆形区域
     */
    private fun constrainTranslation() {
        // Acts on an axis only when the image covers the circle on that axis, and then shifts the
        // image so no gap opens between an image edge and the circle. The 0.001 tolerance keeps an
        // image exactly as wide as the circle from being skipped because of float rounding.
        // circleLeft uses offsetX, which onSizeChanged makes equal to circleX - circleRadius.
        // Example: a circle spanning 90..990 and an image whose left edge is at 120 give deltaX
        // -30, which moves the image back to 90.
        var drawRect: RectF = getMatrixRectF()

        var diameter = getDiameter()
        var circleLeft = offsetX
        var circleRight: Float = circleX + circleRadius
        var circleTop = circleY - circleRadius
        var circleBottom = circleY + circleRadius

        var deltaX = 0f
        var deltaY = 0f
        if (drawRect.width() + 0.001 >= diameter) {
            if (drawRect.left > circleLeft) {
                deltaX = -drawRect.left + circleLeft
            }
            if (drawRect.right < circleRight) {
                deltaX = circleRight - drawRect.right
            }
        }

        if (drawRect.height() + 0.001 >= diameter) {
            if (drawRect.top > circleTop) {
                deltaY = -drawRect.top + circleTop
            }
            if (drawRect.bottom < circleBottom) {
                deltaY = circleBottom - drawRect.bottom
            }
        }

        drawMatrix.postTranslate(deltaX, deltaY)
    }

    /**
     * Maps the drawable's intrinsic bounds through drawMatrix to give the image's place in view
     * coordinates; with no drawable an empty rect at 0,0 is returned.
     */
    private fun getMatrixRectF(): RectF {
        var m = drawMatrix
        var rect: RectF = RectF()
        var d = drawable
        if (null != d) {
            rect.set(
                0f,
                0f,
                d.intrinsicWidth.toFloat(),
                d.intrinsicHeight.toFloat()
            )
            m.mapRect(rect)
        }

        return rect
    }

    /**
     * 获取圆形的区域（Rect）,边界尺寸
     */
    private fun getCircleRect(): Rect {
        var rect: Rect = Rect()
        // Truncating to int can make the crop square up to a pixel smaller than the circle's exact
        // extent.
        rect.left = (circleX - circleRadius).toInt()
        rect.right = (circleX + circleRadius).toInt()
        rect.top = (circleY - circleRadius).toInt()
        rect.bottom = (circleY + circleRadius).toInt()

        LogUtils.logInfo(TAG, "getCircleRect:$rect")
        return rect
    }

    /**
     * 获取绘画的矩形区域
     */
    private fun getDrawingRect(d: Drawable?): RectF {
        var ret: RectF = getMatrixRectF()
        LogUtils.logInfo(TAG, "getDrawingRect:$ret")
        return ret
    }


    /**
     * 获取圆形区域内裁剪出的图片
     */
    fun getSelectBitmap(): Bitmap? {
        var ret: Bitmap? = null
        var drawable: Drawable? = drawable
        // Returns null when there is no drawable or it has no constant state; a new drawable made
        // from that state is rendered at its intrinsic size into an RGB_565 bitmap, which has no
        // alpha channel.
        if (drawable == null) return ret

        // Copy drawable in order to clip image without affecting the current displayed image
        // 在不影响当前显示的图片和图片的修剪
        var tmp = drawable.getConstantState()
        if (null == tmp) {
            return ret
        }

        var current = tmp.newDrawable()

        if (current == null) return ret

        // get bitmap coordinates to bitmap pixel coordinates
        // 获取图片的尺寸坐标
        var displayedBitmapRect: RectF? = getDrawingRect(current)
        if (displayedBitmapRect == null) return ret

        // create bitmap of drawable to obtain RGB values
        var tmpBitmap = Bitmap.createBitmap(
            current.intrinsicWidth, current.intrinsicHeight,
            Bitmap.Config.RGB_565
        )
        var canvas = Canvas(tmpBitmap)
        current.setBounds(0, 0, current.intrinsicWidth, current.intrinsicHeight)
        current.draw(canvas)
        // Find dimensions of Rect to create circular Bitmap from
        // 获取圆形区域
        var rect: Rect = getCircleRect()
        // scaleX converts view pixels to source pixels. Example: an intrinsic width of 600 shown
        // 1200 wide gives 0.5, so a circle edge 90 px inside the image's left edge maps to source
        // x 45, and a 900 px circle covers 450 source pixels. The same factor is used vertically
        // because scaling is always uniform.
        var scaleX: Float = current.intrinsicWidth / displayedBitmapRect.width()

        var cropLeft: Float = (Math.abs(displayedBitmapRect.left - rect.left) * scaleX)
        var cropTop: Float = (Math.abs(displayedBitmapRect.top - rect.top) * scaleX)
        var cropRight: Float = (cropLeft + (rect.width() * scaleX))
        var cropBottom: Float = (cropTop + (rect.height() * scaleX))
        var croppedRect = Rect(
            cropLeft.toInt(),
            cropTop.toInt(),
            cropRight.toInt(),
            cropBottom.toInt()
        )
        // The output is sized in view pixels, so drawBitmap stretches the cropped source region to
        // the circle's on-screen size.
        ret = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.RGB_565)
        canvas = Canvas(ret)
        canvas.drawBitmap(
            tmpBitmap,
            croppedRect,
            Rect(0, 0, rect.width(), rect.height()),
            null
        )
        return ret
    }
}
