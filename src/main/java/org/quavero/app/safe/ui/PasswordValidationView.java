package org.quavero.app.safe.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.quavero.app.safe.R;

/**
 * Checklist with eight-character, upper-case, lower-case and special-character rows, each with an
 * icon and a text. Attributes only override the layout's text and icon; row visibility is driven
 * from code.
 */
public class PasswordValidationView extends FrameLayout {
    private String mEightText, mUpperText, mLowerText, mSpecialText;
    private TextView mEightTv, mUpperCharTv, mLowerCharTv, mSpecialTv;
    private int mEightRes, mUpperRes, mLowerRes, mSpecialRes;
    private ImageView mEightImage, mUpperCharImage, mLowerCharImage, mSpecialImage;
    private LinearLayout eightViewLayout, upperViewLayout, lowerViewLayout, specailViewLayout;

    /**
     * Built from code, no attributes are read, so every row keeps the text and icon from
     * layout_password_validation.
     */
    public PasswordValidationView(Context context) {
        super(context);
        init(context);
    }

    public PasswordValidationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public PasswordValidationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    public PasswordValidationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // Indices are positions within R.styleable.PasswordValidationView. Each row's icon is read
        // from the index just below its text, and the rows are not in display order, so check the
        // styleable before changing them.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PasswordValidationView, 0, 0);
        this.mEightText = a.getString(1);
        this.mEightRes = a.getResourceId(0, 0);
        this.mUpperText = a.getString(7);
        this.mUpperRes = a.getResourceId(6, 0);
        this.mLowerText = a.getString(3);
        this.mLowerRes = a.getResourceId(2, 0);
        this.mSpecialText = a.getString(5);
        this.mSpecialRes = a.getResourceId(4, 0);
        a.recycle();
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_password_validation, null);
        eightViewLayout = view.findViewById(R.id.ll_eigthCharImg);
        upperViewLayout = view.findViewById(R.id.ll_upperCharImg);
        lowerViewLayout = view.findViewById(R.id.ll_lowerCharImg);
        specailViewLayout = view.findViewById(R.id.ll_specialCharImg);
        mEightTv = view.findViewById(R.id.eightChar_tv);
        mEightImage = view.findViewById(R.id.eightCharImage);
        mUpperCharTv = view.findViewById(R.id.upperChar_tv);
        mUpperCharImage = view.findViewById(R.id.upperCharImage);
        mLowerCharTv = view.findViewById(R.id.lowerChar_tv);
        mLowerCharImage = view.findViewById(R.id.lowerCharImage);
        mSpecialTv = view.findViewById(R.id.specialChar_tv);
        mSpecialImage = view.findViewById(R.id.specialCharImage);
        // An empty or missing text attribute leaves the layout's text in place, and a 0 resource
        // id leaves the layout's icon.
        if (!TextUtils.isEmpty(mEightText))
            mEightTv.setText(mEightText);
        if (!TextUtils.isEmpty(mUpperText))
            mUpperCharTv.setText(mUpperText);
        if (!TextUtils.isEmpty(mLowerText))
            mLowerCharTv.setText(mLowerText);
        if (!TextUtils.isEmpty(mSpecialText))
            mSpecialTv.setText(mSpecialText);
        if (mEightRes != 0)
            mEightImage.setImageResource(mEightRes);
        if (mUpperRes != 0)
            mUpperCharImage.setImageResource(mUpperRes);
        if (mLowerRes != 0)
            mLowerCharImage.setImageResource(mLowerRes);
        if (mSpecialRes != 0)
            mSpecialImage.setImageResource(mSpecialRes);

        addView(view);
    }

    /**
     * Method to set the first Condition (Eight char) Visible
     * @param visiblity Visiblity
     */
    public void setEightLayoutVisible(int visiblity) {
        // Pass View.VISIBLE, INVISIBLE or GONE. The whole row container is affected, not only its
        // text.
        this.eightViewLayout.setVisibility(visiblity);
    }

    /**
     * Method to set the upper char Condition (upper char) to visible/gone
     * @param visiblity Visiblity
     */
    public void setUpperLayoutVisible(int visiblity) {
        this.upperViewLayout.setVisibility(visiblity);
    }

    /**
     * Method to set the lower char condiotion to visiblity or gone
     * @param visiblity Visiblity value
     */
    public void setLowerLayoutVisible(int visiblity) {
        this.lowerViewLayout.setVisibility(visiblity);
    }

    /**
     * Method to set the special character condition to visiblity or gone
     * @param visiblity Visiblity value
     */
    public void setSpecialLayoutVisible(int visiblity) {
        this.specailViewLayout.setVisibility(visiblity);
    }

    /**
     * Method used to set the text for first Validation Text
     * @param text text to be set for the first validation text
     */
    public void setEightCharText(String text) {
        // Setting the text also makes the row visible, so a row hidden earlier reappears.
        setEightLayoutVisible(VISIBLE);
        this.mEightTv.setText(text);
    }

    /**
     * Method used to change the upper char validation text
     * @param text text for upper char validation text
     */
    public void setUpperCharText(String text) {
        // Forces the row visible, like the other text setters.
        setUpperLayoutVisible(VISIBLE);
        this.mUpperCharTv.setText(text);
    }

    /**
     * Method used to set the text for the Lower char validation Text
     * @param text Text goes here
     */
    public void setLowerCharText(String text) {
        setLowerLayoutVisible(VISIBLE);
        this.mLowerCharTv.setText(text);
    }

    /**
     * Method used to cahnge the text for SpecialChar type validation text
     * @param text text which goes here
     */
    public void setSpecialText(String text) {
        setSpecialLayoutVisible(VISIBLE);
        this.mSpecialTv.setText(text);
    }

    /**
     * Method used to set the icon for the icon for leftmost indication icon
     * of leftmost validation type
     * @param resId resource Id of the drawable or icon to be set
     */
    public void setEightCharIcon(int resId) {
        // Like the text setters, setting an icon forces the row visible.
        setEightLayoutVisible(VISIBLE);
        this.mEightImage.setImageResource(resId);
    }

    /**
     * Method used to set the indication icon of the upper char validation
     * @param resId resource Id of the drawable or icon to be set
     */

    public void setUpperCharIcon(int resId) {
        // Forces the row visible before the icon is set.
        setUpperLayoutVisible(VISIBLE);
        this.mUpperCharImage.setImageResource(resId);
    }

    /**
     * Method used to set the indication icon of the lower char validation
     * @param resId resource Id of the drawable or icon to be set
     */
    public void setLowerCharIcon(int resId) {
        setLowerLayoutVisible(VISIBLE);
        this.mLowerCharImage.setImageResource(resId);
    }


    /**
     * Method used to set the indication icon of the special char validation
     * @param resId resource Id of the drawable or icon to be set
     */
    public void setSpecialIcon(int resId) {
        setSpecialLayoutVisible(VISIBLE);
        this.mSpecialImage.setImageResource(resId);
    }

    /**
     * Method which indicates color changes of then leftmost icon and text
     * @param isEightCharValid if the length of the string is valid
     */

    public void isEightCharValid(boolean isEightCharValid) {
        // Only changes appearance; the check itself is made by the caller. Valid shows the green
        // check with the description color, and invalid reverts to the grey check with the hint
        // color. Either branch replaces any icon given through attributes or setEightCharIcon, and
        // row visibility is left unchanged.
        if (isEightCharValid) {
            mEightImage.setImageResource(R.drawable.ic_check_grean);
            mEightTv.setTextColor(getResources().getColor(R.color.description));
        } else {
            mEightImage.setImageResource(R.drawable.ic_check_grey);
            mEightTv.setTextColor(getResources().getColor(R.color.sign_up_hint_color));
        }

    }

    /**
     *method which indicates color changes when valid Upper char is entered
     * @param isUpperCharValid if upper is being entered
     */
    public void isUpperCharValid(boolean isUpperCharValid) {
        // Same green/grey switch as isEightCharValid, applied to the upper-case row.
        if (isUpperCharValid) {
            mUpperCharImage.setImageResource(R.drawable.ic_check_grean);
            mUpperCharTv.setTextColor(getResources().getColor(R.color.description));
        } else {
            mUpperCharImage.setImageResource(R.drawable.ic_check_grey);
            mUpperCharTv.setTextColor(getResources().getColor(R.color.sign_up_hint_color));
        }
    }

    /**
     * method which indicates color changes when valid lower char is entered
     * @param isLowerCharValid if lower is being entered
     */
    public void isLowerCharValid(boolean isLowerCharValid) {
        // Same green/grey switch, applied to the lower-case row.
        if (isLowerCharValid) {
            mLowerCharImage.setImageResource(R.drawable.ic_check_grean);
            mLowerCharTv.setTextColor(getResources().getColor(R.color.description));
        } else {
            mLowerCharImage.setImageResource(R.drawable.ic_check_grey);
            mLowerCharTv.setTextColor(getResources().getColor(R.color.sign_up_hint_color));
        }
    }

    /**
     *this method handles the icon change
     * @param isSpecialChar if a special char is being entered
     */
    public void isSpecialCharValid(boolean isSpecialChar) {
        // Same green/grey switch, applied to the special-character row.
        if (isSpecialChar) {
            mSpecialImage.setImageResource(R.drawable.ic_check_grean);
            mSpecialTv.setTextColor(getResources().getColor(R.color.description));
        } else {
            mSpecialImage.setImageResource(R.drawable.ic_check_grey);
            mSpecialTv.setTextColor(getResources().getColor(R.color.sign_up_hint_color));
        }
    }

}
