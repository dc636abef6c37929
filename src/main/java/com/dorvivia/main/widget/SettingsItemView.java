/*
 * A settings row that inflates its own layout into itself and fills a left text, a right text and
 * a right image from XML attributes; the public setters can replace these later. Click listeners
 * are wrapped in SafeClickListener, so clicks pass through the shared ClickUtils check.
 */
package com.dorvivia.main.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvivia.base.AppRes;
import com.shierke.shangzuo.R;

public final class SettingsItemView extends LinearLayout {


    @Override
    public void setOnClickListener(OnClickListener listener) {
        // A null listener clears the handler directly, so no wrapper ever holds a null listener to
        // call on click.
        if (listener == null) {
            super.setOnClickListener(null);
            return;
        }
        super.setOnClickListener(new SafeClickListener(listener));
    }

    @SuppressWarnings("unused")
    public SettingsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    private TextView leftTextView;
    private TextView rightTextView;
    private ImageView rightImageView;

    private void applyAttributes(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) (context == null ? null : context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        if (inflater != null) {
            // attachToRoot is true, so the inflated children sit under this view, where the
            // findViewById calls below look for them.
            inflater.inflate(R.layout.main_layout_settings_item, this, true);
        }
        // A lookup is null if inflation was skipped or the layout lacks the id, so every later use
        // of these views checks for null first.
        leftTextView = findViewById(R.id.tv_left);
        rightTextView = findViewById(R.id.tv_right);
        rightImageView = findViewById(R.id.iv_right);

        if (context == null || attrs == null) {
            return;
        }
        TypedArray attributes = context.obtainStyledAttributes(attrs, AppRes.Styleable.SettingsItemView);
        String leftText = attributes.getString(R.styleable.SettingsItemView_sivLeftText);
        String rightText = attributes.getString(R.styleable.SettingsItemView_sivRightText);
        Drawable rightImage = attributes.getDrawable(R.styleable.SettingsItemView_sivRightImage);
        // The array is recycled only after the strings and the drawable have been read out of it.
        attributes.recycle();
        if (leftTextView != null) {
            // A missing attribute reads as null and is shown as empty text.
            leftTextView.setText(leftText != null ? leftText : "");
        }
        if (rightTextView != null) {
            rightTextView.setText(rightText != null ? rightText : "");
        }
        if (rightImageView != null) {
            rightImageView.setImageDrawable(rightImage);
        }
    }

    public final void setLeftText(String left) {
        if (leftTextView != null) {
            leftTextView.setText(left != null ? left : "");
        }
    }

    public final void setRightText(String right) {
        if (rightTextView != null) {
            rightTextView.setText(right != null ? right : "");
        }
    }

    public final void setRightImageResource(int image) {
        if (rightImageView != null) {
            rightImageView.setImageResource(image);
        }
    }

    public final void setRightImageDrawable(Drawable image) {
        if (rightImageView != null) {
            rightImageView.setImageDrawable(image);
        }
    }
}
