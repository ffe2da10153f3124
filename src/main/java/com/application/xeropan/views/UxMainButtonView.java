/*
 * Builds a reusable button as a RelativeLayout whose children come from an inflated layout, with a
 * title, an optional icon, a loading spinner and a checked mark. The constructors that receive XML
 * attributes copy them into fields, and init() applies those fields once the child views are
 * bound. Clicks go through a wrapper that can swap the title for the spinner and disable the root
 * until a caller ends loading. The background and colour fields are kept so that setEnabledStyle
 * can restore the normal look after setDisabledStyle, setButtonChecked or a loading phase.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.UiUtils;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import io.github.inflationx.calligraphy3.CalligraphyUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_ux_main_button)
public class UxMainButtonView extends RelativeLayout {

    public interface UxMainButtonTitleLineCounterManager {
        void onLineCount(int lineCount);
    }

    public enum SlideDirection {
        LEFT,
        RIGHT
    }
    /**
     * Duration in milliseconds passed to the title slide animation.
     */
    private static final int FAST_ANIM_DURATION = 100;
    /**
     * Layout weights for the icon container (SIDE) and the title (TITLE) in each icon mode: 8/84
     * with no icon, 13/74 with a normal icon and 25/50 with a large icon, where the title gets
     * twice the container's share.
     */
    private static final float WITHOUT_ICON_SIDE_SCALE = 8f;
    private static final float WITHOUT_ICON_TITLE_SCALE = 84f;
    private static final float WITH_ICON_LARGE_SIDE_SCALE = 25f;
    private static final float WITH_ICON_LARGE_TITLE_SCALE = 50f;
    private static final float WITH_ICON_SIDE_SCALE = 13f;
    private static final float WITH_ICON_TITLE_SCALE = 74f;
    protected static final String BOLD_FONT_PATH = "fonts/Roboto-Bold.ttf";
    protected static final String MEDIUM_FONT_PATH = "fonts/Roboto-Medium.ttf";
    /**
     * The title slides by the screen width divided by this value, so a 1080-pixel-wide screen
     * gives a 180-pixel slide.
     */
    private static final int TITLE_SLIDE_SCALE = 6;
    protected boolean allCaps;
    protected Drawable background;
    protected int buttonTextStyle;
    protected Drawable icon;
    protected float iconSize;
    protected boolean inLoadingState;
    protected boolean outlined;
    protected float textSize;
    protected String title;
    protected boolean withLargeIcon;
    protected boolean enableProgressBar;
    /**
     * -1 marks an unset colour, and setEnabledStyle then falls back to the white resource.
     */
    protected int progressBarColor = -1;
    protected int textColor = -1;
    @ViewById
    protected ImageView buttonIcon;
    @ViewById
    protected TextView buttonTitle;
    @ViewById
    protected ImageView checkedIcon;
    @ViewById
    protected RelativeLayout iconContainer;
    @ViewById
    protected CircularProgressView uxButtonProgressBar;
    @ViewById
    protected RelativeLayout uxButtonRoot;

    /**
     * No attributes are read here, so every field keeps its initial value until a setter changes
     * it.
     */
    public UxMainButtonView(Context context) {
        super(context);
    }

    public UxMainButtonView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initVariables(attributeSet);
    }

    public UxMainButtonView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initVariables(attributeSet);
    }

    public UxMainButtonView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        initVariables(attributeSet);
    }

    private void disableButton() {
        uxButtonRoot.setEnabled(false);
    }

    private void initVariables(AttributeSet attributeSet) {
        // The indices point into the UxMainButtonView_ styleable. recycle() must stay after the
        // last read.
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.UxMainButtonView_);
        // Unless the XML says otherwise, the progress bar is off, a set icon counts as large, the
        // text style is 1 (bold) and an icon size of 0 leaves the layout's icon width in place.
        enableProgressBar = typedArray.getBoolean(R.styleable.UxMainButtonView__uxButtonEnableProgressBar, false);
        withLargeIcon = typedArray.getBoolean(R.styleable.UxMainButtonView__uxButtonWithLargeIcon, true);
        allCaps = typedArray.getBoolean(R.styleable.UxMainButtonView__uxButtonAllCaps, false);
        outlined = typedArray.getBoolean(R.styleable.UxMainButtonView__uxButtonOutlined, false);
        icon = typedArray.getDrawable(R.styleable.UxMainButtonView__uxButtonIcon);
        background = typedArray.getDrawable(R.styleable.UxMainButtonView__uxButtonBackground);
        title = typedArray.getString(R.styleable.UxMainButtonView__uxButtonTitle);
        textSize = typedArray.getDimension(R.styleable.UxMainButtonView__uxButtonTextSize, getResources().getDimension(R.dimen.UxMainButton_text_normal));
        iconSize = typedArray.getDimension(R.styleable.UxMainButtonView__uxButtonIconSize, 0f);
        textColor = typedArray.getColor(R.styleable.UxMainButtonView__uxButtonTextColor, getResources().getColor(R.color.white));
        progressBarColor = typedArray.getColor(R.styleable.UxMainButtonView__uxButtonProgressBarColor, getResources().getColor(R.color.white));
        buttonTextStyle = typedArray.getInt(R.styleable.UxMainButtonView__uxButtonTextStyle, 1);
        typedArray.recycle();
    }

    /**
     * Both children must sit in a LinearLayout, because their params are cast to
     * LinearLayout.LayoutParams. A null icon selects the no-icon weights whatever withLargeIcon
     * says. Before the views are bound, nothing happens.
     */
    private void resizeButton() {
        if (buttonTitle != null && iconContainer != null) {
            LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams) buttonTitle.getLayoutParams();
            titleLayoutParams.weight = icon == null ? WITHOUT_ICON_TITLE_SCALE : withLargeIcon ? WITH_ICON_LARGE_TITLE_SCALE : WITH_ICON_TITLE_SCALE;
            buttonTitle.setLayoutParams(titleLayoutParams);
            LinearLayout.LayoutParams iconLayoutParams = (LinearLayout.LayoutParams) iconContainer.getLayoutParams();
            iconLayoutParams.weight = icon == null ? WITHOUT_ICON_SIDE_SCALE : withLargeIcon ? WITH_ICON_LARGE_SIDE_SCALE : WITH_ICON_SIDE_SCALE;
            iconContainer.setLayoutParams(iconLayoutParams);
        }
    }

    /**
     * The caller's listener is wrapped. With enableProgressBar set, a tap shows the spinner and
     * disables the root before delegating, so further taps do nothing until enableButton,
     * resetButton or finishButtonLoading runs. A null listener leaves any earlier listener in
     * place.
     */
    public void bind(final View.OnClickListener onClickListener) {
        if (onClickListener != null && uxButtonRoot != null) {
            uxButtonRoot.setOnClickListener(new View.OnClickListener() {

                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    if (enableProgressBar) {
                        setProgressBarVisibility(true);
                        disableButton();
                    }
                    onClickListener.onClick(view);
                }
            });
        }
    }

    /**
     * A null title keeps the current text, but the listener is still bound.
     */
    public void bind(String title, View.OnClickListener onClickListener) {
        if (title != null && buttonTitle != null) {
            buttonTitle.setText(title);
        }
        bind(onClickListener);
    }

    public void bindTitle(String title) {
        if (title != null && buttonTitle != null) {
            buttonTitle.setText(title);
        }
    }

    /**
     * Any direction other than RIGHT gives a negative offset, so LEFT slides the title the other
     * way.
     */
    public void changeTitleWithSlideAnim(String title, SlideDirection slideDirection) {
        float width = (float) (UiUtils.getWidth(getContext()) / TITLE_SLIDE_SCALE);
        if (!slideDirection.equals(SlideDirection.RIGHT)) {
            width = -width;
        }
        AnimationHelper.setUxButtonTitleSlideAnimation(buttonTitle, title, width, FAST_ANIM_DURATION);
    }

    /**
     * Only the click listener is removed. The enabled state and the look stay as they are.
     */
    public void clear() {
        if (uxButtonRoot != null) {
            uxButtonRoot.setOnClickListener(null);
        }
    }

    /**
     * The root is always disabled. The inactive look is applied only when withDisabledStyle is
     * true.
     */
    public void disableButton(boolean withDisabledStyle) {
        if (withDisabledStyle) {
            setDisabledStyle();
        }
        disableButton();
    }

    /**
     * The style is restored before the root is enabled. No null check, so the child views must
     * already be bound.
     */
    public void enableButton() {
        setEnabledStyle();
        uxButtonRoot.setEnabled(true);
    }

    /**
     * setEnabled(true) is the override below, so it also restores the enabled background and
     * colours. A null title keeps the text shown before loading.
     */
    public void finishButtonLoading(String title) {
        if (buttonTitle != null) {
            if (title != null) {
                setTitle(title);
            }
            setEnabled(true);
            setProgressBarVisibility(false);
            inLoadingState = false;
        }
    }

    /**
     * AndroidAnnotations runs this on the main thread. The listener is added only when both the
     * callback and the title view exist.
     */
    @UiThread
    public void getButtonTitleLineCount(final UxMainButtonTitleLineCounterManager uxMainButtonTitleLineCounterManager) {
        if (uxMainButtonTitleLineCounterManager != null) {
            if (buttonTitle != null) {
                // Reports the line count once, after the next layout pass
                buttonTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
                    public void onGlobalLayout() {
                        if (buttonTitle != null) {
                            // The listener is removed before reporting, so each call to the method
                            // delivers at most one count.
                            buttonTitle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            if (uxMainButtonTitleLineCounterManager != null) {
                                uxMainButtonTitleLineCounterManager.onLineCount(buttonTitle.getLineCount());
                            }
                        }
                    }
                });
            }
        }
    }

    @AfterViews
    protected void init() {
        setButtonTextAllCaps(allCaps);
        setButtonTextStyle(buttonTextStyle);
        buttonIcon.setImageDrawable(icon);
        buttonIcon.setVisibility(icon != null ? View.VISIBLE : View.GONE);
        Drawable drawable = background;
        if (drawable == null) {
            drawable = getContext().getResources().getDrawable(R.drawable.ux_main_button_selector);
        }
        uxButtonRoot.setBackground(drawable);
        // The colours are also stored back into the fields here, so a later setEnabledStyle reuses
        // them.
        setTextColor(textColor, progressBarColor);
        resizeButton();
        // Pixel units match the pixel value from getDimension.
        buttonTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        if (title != null) {
            buttonTitle.setText(title);
        }
        // A positive icon size changes only the width.
        if (iconSize > 0f) {
            buttonIcon.getLayoutParams().width = Math.round(iconSize);
            buttonIcon.getAdjustViewBounds();
        }
        // On tablets both icon dimensions are overwritten afterwards, so this size wins over
        // uxButtonIconSize.
        if (UiUtils.isTablet(getContext())) {
            buttonIcon.getLayoutParams().height = Math.round(getResources().getDimension(R.dimen._16sdp));
            buttonIcon.getLayoutParams().width = Math.round(getResources().getDimension(R.dimen._16sdp));
        }
    }

    /**
     * Set only by setForLoading and cleared by finishButtonLoading and setButtonChecked. A spinner
     * shown by the click wrapper in bind leaves it unchanged, unlike isLoading.
     */
    public boolean isInLoadingState() {
        return inLoadingState;
    }

    public boolean isLoading() {
        return uxButtonProgressBar != null && uxButtonProgressBar.getVisibility() == View.VISIBLE;
    }

    public void resetButton() {
        enableButton();
        setProgressBarVisibility(false);
    }

    /**
     * A null drawable is ignored. Before the views are bound, only the field is stored, and init()
     * applies it later. The stored value is what setEnabledStyle restores.
     */
    @Override
    public void setBackground(Drawable drawable) {
        if (drawable != null) {
            background = drawable;
            if (uxButtonRoot != null) {
                uxButtonRoot.setBackground(drawable);
            }
        }
    }

    /**
     * Hides the title, shows the checked icon, fades the root to 40% opacity and disables it. Only
     * uxButtonRoot is null-checked, so the other views must be bound.
     */
    public void setButtonChecked() {
        if (uxButtonRoot != null) {
            setProgressBarVisibility(false);
            inLoadingState = false;
            buttonTitle.setVisibility(View.GONE);
            uxButtonRoot.setAlpha(0.4f);
            checkedIcon.setVisibility(View.VISIBLE);
            disableButton();
        }
    }

    public void setButtonTextAllCaps(boolean textAllCaps) {
        buttonTitle.setAllCaps(textAllCaps);
    }

    /**
     * 0 selects the medium font and 1 the bold one. Any other value leaves the current typeface.
     */
    public void setButtonTextStyle(int style) {
        if (style == 0) {
            CalligraphyUtils.applyFontToTextView(getContext(), buttonTitle, MEDIUM_FONT_PATH);
        } else if (style == 1) {
            CalligraphyUtils.applyFontToTextView(getContext(), buttonTitle, BOLD_FONT_PATH);
        }
    }

    /**
     * Only the views change, not the background or colour fields, so setEnabledStyle can bring
     * back the earlier look. The outlined flag picks the matching inactive resources.
     */
    public void setDisabledStyle() {
        Drawable drawable;
        int titleColor;
        if (outlined) {
            drawable = getResources().getDrawable(R.drawable.outlined_inactive_button_bg);
            titleColor = getResources().getColor(R.color.outlined_inactive_button_color);
        } else {
            drawable = getResources().getDrawable(R.drawable.ux_new_inactive_button_bg);
            titleColor = getResources().getColor(R.color.inactive_button_text_color);
        }
        uxButtonRoot.setBackground(drawable);
        buttonTitle.setTextColor(titleColor);
        uxButtonProgressBar.setColor(getResources().getColor(R.color.ux_general_dark_text));
    }

    public void setEnableProgressBar(boolean enable) {
        enableProgressBar = enable;
    }

    /**
     * Routes to the root view and never calls super.setEnabled, so this RelativeLayout's own
     * enabled flag is left unchanged. Enabling also restores the enabled style, but disabling
     * keeps the current look.
     */
    @Override // android.view.View
    public void setEnabled(boolean enabled) {
        if (enabled) {
            enableButton();
        } else {
            disableButton();
        }
    }

    /**
     * A null background falls back to the default selector. A -1 colour falls back to the white
     * resource.
     */
    public void setEnabledStyle() {
        Drawable drawable = background;
        if (drawable == null) {
            drawable = getResources().getDrawable(R.drawable.ux_main_button_selector);
        }
        uxButtonRoot.setBackground(drawable);
        int titleColor = textColor;
        if (titleColor == -1) {
            titleColor = getResources().getColor(R.color.white);
        }
        buttonTitle.setTextColor(titleColor);
        int spinnerColor = progressBarColor;
        if (spinnerColor == -1) {
            spinnerColor = getResources().getColor(R.color.white);
        }
        uxButtonProgressBar.setColor(spinnerColor);
    }

    /**
     * The flag is set first, then the root is disabled without the inactive style, then the title
     * is swapped for the spinner.
     */
    public void setForLoading() {
        inLoadingState = true;
        setEnabled(false);
        setProgressBarVisibility(true);
    }

    /**
     * A null drawable hides the icon and switches the weights to the no-icon values.
     */
    public void setIconDrawable(Drawable drawable) {
        icon = drawable;
        buttonIcon.setImageDrawable(drawable);
        buttonIcon.setVisibility(icon != null ? View.VISIBLE : View.GONE);
        resizeButton();
    }

    public void setIncludeFontPadding(boolean includePad) {
        if (buttonTitle != null) {
            buttonTitle.setIncludeFontPadding(includePad);
        }
    }

    /**
     * The title and the spinner are shown one at a time: showing one hides the other.
     */
    public void setProgressBarVisibility(boolean visible) {
        if (buttonTitle != null && uxButtonProgressBar != null) {
            buttonTitle.setVisibility(visible ? View.GONE : View.VISIBLE);
            uxButtonProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The values are stored as well as applied, so passing -1 here makes setEnabledStyle use the
     * white fallback later.
     */
    public void setTextColor(int textColor, int progressBarColor) {
        this.textColor = textColor;
        this.progressBarColor = progressBarColor;
        buttonTitle.setTextColor(textColor);
        uxButtonProgressBar.setColor(progressBarColor);
    }

    /**
     * The size is in pixels, not the scaled-pixel unit that TextView.setTextSize(float) uses.
     */
    public void setTextSize(float size) {
        if (buttonTitle != null) {
            buttonTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public void setTitle(String title) {
        buttonTitle.setText(title);
    }
}
