/*
 * A RelativeLayout that inflates the shared title bar layout into itself and keeps references to
 * its title text and right image button. Callers use it to set the title and to show or hide that
 * button.
 */
package com.galmetix.batterymonitorrex.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmetix.batterymonitorrex.R;

/**
 * Customized Actionbar Layout for consistent view across multiple activities
 */
public class AppTitleLayout extends RelativeLayout {
    private TextView mTextView;
    private ImageButton mImgBtnRight;
    private Button mBtn;

    @SuppressLint("InflateParams")
    public AppTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with a null parent drops the root's XML layout params, so MATCH_PARENT params
        // are set explicitly below.
        View titleView = LayoutInflater.from(getContext()).inflate(R.layout.app_title, null);
        // In layout-editor preview the fields stay null, but the inflated view is still added.
        if (!titleView.isInEditMode()) {
            titleView.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mTextView = (TextView) titleView.findViewById(R.id.textView_app_title);
            mImgBtnRight = (ImageButton) titleView.findViewById(R.id.imageBtn_user_settings);
        }
        addView(titleView);
    }

    public final Button getRightBtn() {
        return mBtn;
    }

    public final void setTitleText(int resID) {
        // Uses the reference captured in the constructor, so it relies on the non-preview path
        // having run.
        this.mTextView.setText(resID);
    }

    public final void setTitleText(String title) {
        this.mTextView.setText(title);
    }

    public final void hideRightImgBtn() {
        // INVISIBLE keeps the button's space in the layout, so the title position does not shift.
        this.mImgBtnRight.setVisibility(View.INVISIBLE);
    }

    public final void setRightImgBtn(int ResID) {
        this.mImgBtnRight.setImageResource(ResID);
        // Setting an image also makes the button visible again, undoing hideRightImgBtn.
        this.mImgBtnRight.setVisibility(View.VISIBLE);
    }
}
