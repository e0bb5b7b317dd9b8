/*
 * FrameLayout that shows a floating label above its first untagged text child. setAttributes
 * builds the label from styled attributes and adds it first, tagged "hint". The overridden addView
 * then takes the first untagged TextView child as the input, places it below the label and
 * attaches listeners. Text changes slide and fade the label in or out through setShowHint, while
 * focus changes only move its alpha between 0.9 and 1 through animateHint. Both setHint overloads
 * dereference editText, so they need that child to have been added.
 */
package at.evterel.dampfguide.atlibrary;

import util.ViewStyler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.resources.AttrIds;

public class FloatLabeledEditText extends FrameLayout {

    /**
     * Label view created in setAttributes; its "hint" tag makes addView skip it when looking for
     * the input child.
     */
    private TextView hintView;
    /**
     * Assigned once, by addView, to the first untagged TextView child; stays null until then.
     */
    private TextView editText;
    private Context context;

    public FloatLabeledEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setAttributes(attrs);
    }

    /**
     * Acts only on a visible label: gaining focus animates alpha 0.9 to 1 and losing focus
     * animates 1 to 0.9. A hidden label is left to setShowHint.
     */
    private void animateHint(boolean show) {
        ObjectAnimator animation = null;
        if (show && hintView.getVisibility() == View.VISIBLE) {
            animation = ObjectAnimator.ofFloat(hintView, "alpha", 0.9f, 1f);
        } else if (hintView.getVisibility() == View.VISIBLE) {
            hintView.setAlpha(1f);
            animation = ObjectAnimator.ofFloat(hintView, "alpha", 1f, 0.9f);
        }

        if (animation != null) {
            animation.start();
        }
    }

    public void setHint(int resId) {
        editText.setHint(resId);
        hintView.setText(resId);
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FloatLabeledEditText(final Context context, final AttributeSet attrs, final int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        this.context = context;
        setAttributes(attrs);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
        hintView.setText(hint);
    }

    private void setAttributes(AttributeSet attrs) {
        hintView = new TextView(context);
        hintView.setTag("hint");

        // Indices are positions in AttrIds.floatLabeledEditText: 0 background, 1 padding, 2 bottom, 3
        // left, 4 right, 5 top, 6 text appearance.
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.floatLabeledEditText);
        int padding = a.getDimensionPixelSize(1, 0);
        // The default left padding is 2dp converted to pixels; for example, at density 2.0 it
        // becomes 4px.
        int paddingLeft = a.getDimensionPixelSize(3, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        int paddingTop = a.getDimensionPixelSize(5, 0);
        int paddingRight = a.getDimensionPixelSize(4, 0);
        int paddingBottom = a.getDimensionPixelSize(2, 0);
        Drawable background = a.getDrawable(0);

        // A non-zero uniform padding overrides all four side values; zero falls back to the
        // individual sides.
        if (padding != 0) {
            hintView.setPadding(padding, padding, padding, padding);
        } else {
            hintView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }

        if (background != null) {
            setHintBackground(background);
        }

        hintView.setTextAppearance(context, a.getResourceId(6, android.R.style.TextAppearance_Small));
        ViewStyler.applyFont(getContext(), hintView);
        // The label starts hidden and fully transparent until setShowHint shows it, or setEditText
        // does when the child already has text.
        hintView.setVisibility(INVISIBLE);
        hintView.setAlpha(0);
        // This goes through the overridden addView, and the "hint" tag sends the label down the
        // plain path.
        addView(hintView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        a.recycle();
    }

    private void setEditText(TextView editText) {
        this.editText = editText;
        this.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text shows the label, and empty text hides it.
                setShowHint(!TextUtils.isEmpty(s));
            }
        });
        // Replaces whatever focus listener the child had, so focus changes drive animateHint.
        this.editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                animateHint(hasFocus);
            }
        });
        // The label text is copied from the child's hint at the moment it is attached.
        hintView.setText(this.editText.getHint());
        // A child that already holds text shows the label at once, without animating.
        if (!TextUtils.isEmpty(this.editText.getText())) {
            hintView.setVisibility(VISIBLE);
            hintView.setAlpha(1f);
        }
    }

    @SuppressLint("NewApi")
    private void setHintBackground(Drawable background) {
        hintView.setBackground(background);
    }

    private void setShowHint(final boolean show) {
        AnimatorSet set = null;
        // An animation is built only on a change of state: hide while visible, or show while not
        // visible. A repeated call with the same state does nothing.
        if (hintView.getVisibility() == VISIBLE && !show) {
            set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(hintView, "translationY", 0, hintView.getHeight() / 8),
                    ObjectAnimator.ofFloat(hintView, "alpha", 1f, 0f)
            );
        } else if (hintView.getVisibility() != VISIBLE && show) {
            set = new AnimatorSet();
            // The slide distance is one eighth of the label height in integer division; for
            // example, height 40 gives 5px, so showing moves the label from 5 to 0.
            set.playTogether(
                    ObjectAnimator.ofFloat(hintView, "translationY", hintView.getHeight() / 8, 0),
                    editText.isFocused() ? ObjectAnimator.ofFloat(hintView, "alpha", 0, 1f)
                            : ObjectAnimator.ofFloat(hintView, "alpha", 0, 0.9f)
            );
        }
        if (set != null) {
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // On end, visibility and alpha are set outright, to 1 on show and 0 on hide.
                    hintView.setVisibility(show ? VISIBLE : INVISIBLE);
                    hintView.setAlpha(show ? 1f : 0f);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Made visible at the start so that a fade-in can be seen; a hiding label
                    // stays visible until the end.
                    hintView.setVisibility(VISIBLE);
                }
            });
            set.start();
        }
    }

    @Override
    public final void addView(View child, int index, final ViewGroup.LayoutParams params) {
        // Only the first untagged text child becomes the input; the tagged label and any later
        // children are added unchanged.
        if ((child instanceof EditText || child instanceof TextView) && child.getTag() == null && editText == null) {
            final LayoutParams layoutParams = new LayoutParams(params);
            layoutParams.gravity = Gravity.BOTTOM;
            // The top margin equals the label's text size plus its vertical padding, for example
            // 14px text with no padding gives 14px, so the input sits below the label.
            layoutParams.topMargin = (int) (hintView.getTextSize() + hintView.getPaddingBottom() + hintView.getPaddingTop());
            // Listeners and the label text are wired before the child is actually added.
            setEditText((TextView) child);
            super.addView(child, index, layoutParams);
        } else {
            super.addView(child, index, params);
        }
    }

    public TextView getEditText() {
        return editText;
    }

    public CharSequence getHint() {
        return hintView.getText();
    }
}
