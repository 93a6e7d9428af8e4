/*
 * Builds a reusable top bar: the XML constructors read the view's styled attributes into fields,
 * then init inflates the header layout, finds its title, icons, option texts, divider line and
 * card scan area, applies the stored values and adds the inflated tree as this frame's child.
 * After that the public setters change those child views directly, and setActionBarListener routes
 * clicks on the left and right containers to one ActionBarListener. The code-only constructor
 * skips the attribute step, so every flag stays false and every resource id stays 0.
 */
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.quavero.app.safe.R;
import org.quavero.app.safe.interfaces.ActionBarListener;

public class HeaderView extends FrameLayout {
    private TextView mTitleTv, mRightTxt, mLeftText;
    /**
     * Display flags read from XML and consumed only by init.
     */
    private boolean isToShowLeftIcon, isToShowRightText, isToShowHeaderLine;
    private View lineHeader;
    private LinearLayout linearRightContainer, background, linearLeftContainer;
    private ActionBarListener actionBarListener;
    private RelativeLayout mRightIconContainer;
    private ImageView mLeftIcon, mRightIcon;
    private String mTitle, mRightOptionTxt, mLeftOptionText;
    private boolean showCardScan;
    private RelativeLayout mCardScanLayout;
    /**
     * Resource ids from XML, where 0 means the attribute was absent and the matching view keeps
     * what the layout defines.
     */
    private int mLeftIconResource, mRightIconResource, mTitleTextColor;

    /**
     * Goes straight to init without reading attributes, so the header line starts hidden here,
     * because isToShowHeaderLine is false, while the XML default is true.
     */
    public HeaderView(Context context) {
        super(context);
        init(context);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs);
    }


    private void initViews(Context context, AttributeSet attrs) {
        // The indices are positions within R.styleable.HeaderView; everything must be read before
        // recycle, and before init, which consumes these fields.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HeaderView, 0, 0);
        this.mTitle = a.getString(8);
        this.mRightOptionTxt = a.getString(6);
        this.mLeftOptionText = a.getString(4);
        this.isToShowLeftIcon = a.getBoolean(1, false);
        this.isToShowRightText = a.getBoolean(2, false);
        this.isToShowHeaderLine = a.getBoolean(0, true);
        this.showCardScan = a.getBoolean(7, false);
        this.mRightIconResource = a.getResourceId(5, 0);
        this.mLeftIconResource = a.getResourceId(3, 0);
        // Read as a color resource id and resolved with ContextCompat in init, unlike
        // setTitleTextColor, which takes an already resolved color.
        this.mTitleTextColor = a.getResourceId(9, 0);
        a.recycle();
        init(context);
    }

    private void init(Context context) {
        // Inflating with a null parent drops the layout root's XML layout params, so addView below
        // gives it FrameLayout's default match_parent size.
        View view = LayoutInflater.from(context).inflate(R.layout.v_header_layout, null);
        mTitleTv = view.findViewById(R.id.e_header_title);
        mLeftIcon = view.findViewById(R.id.icon_left);
        mRightIcon = view.findViewById(R.id.icon_right);
        mRightIconContainer = view.findViewById(R.id.right_icon_container);
        mRightTxt = view.findViewById(R.id.right_txt_option);
        mLeftText = view.findViewById(R.id.left_txt_option);
        lineHeader = view.findViewById(R.id.line_header);
        linearRightContainer = view.findViewById(R.id.linear_right_container);
        linearLeftContainer = view.findViewById(R.id.left_container);
        mCardScanLayout = view.findViewById(R.id.scan_card_container);
        background = view.findViewById(R.id.toolbar);
        mTitleTv.setText(mTitle);
        mRightTxt.setText(mRightOptionTxt);
        mLeftIcon.setVisibility(isToShowLeftIcon ? View.VISIBLE : View.GONE);
        lineHeader.setVisibility(isToShowHeaderLine ? View.VISIBLE : View.GONE);
        mRightTxt.setVisibility(isToShowRightText ? View.VISIBLE : View.GONE);

        // The left text is only ever switched on here; when the attribute is empty, the layout's
        // own visibility stays.
        if (!TextUtils.isEmpty(mLeftOptionText)) {
            mLeftText.setVisibility(VISIBLE);
            mLeftText.setText(mLeftOptionText);
        }
        // The right icon container is revealed only when an icon id was supplied.
        if (mRightIconResource != 0) {
            mRightIcon.setImageResource(mRightIconResource);
            mRightIconContainer.setVisibility(View.VISIBLE);
        }
        // Unlike the right icon, the left icon's visibility comes solely from isToShowLeftIcon
        // above; this only swaps the image.
        if (mLeftIconResource != 0) {
            mLeftIcon.setImageResource(mLeftIconResource);
        }
        // Runs after the right text visibility is set so the scan area wins: with both flags true,
        // the right text ends hidden and the scan layout is shown.
        if (showCardScan) {
            mRightTxt.setVisibility(GONE);
            mCardScanLayout.setVisibility(VISIBLE);
        }
        if (mTitleTextColor != 0) {
            int colorId=ContextCompat.getColor(context,mTitleTextColor);
            mTitleTv.setTextColor(colorId);
        }
        addView(view);
    }

    /**
     * @param title title to be set
     */
    public void setTitle(String title) {
        if (mTitleTv != null) {
            this.mTitle = title;
            mTitleTv.setText(title);
        }
    }

    /**
     * @param resourceId id of the drawable to be set
     */
    public void setLeftIcon(int resourceId) {
        if (mLeftIcon != null) {
            mLeftIcon.setImageResource(resourceId);
        }
    }

    /**
     * @param resourceId ResId of right icon
     */
    public void setRightIcon(int resourceId) {
        if (mRightIcon != null) {
            mRightIcon.setImageResource(resourceId);
        }
    }

    /**
     * @param rightOptionTxt Text for right option
     */
    public void setRightOptionText(String rightOptionTxt) {
        if (mRightTxt != null) {
            this.mRightOptionTxt = rightOptionTxt;
            mRightTxt.setText(rightOptionTxt);
        }
    }

    /**
     * this methods helps in setting ActionBarClickListener required for right option
     * and left icon options
     *
     * @param actionBarListener listener for the left icon and right option clicks
     */
    public void setActionBarListener(ActionBarListener actionBarListener) {
        this.actionBarListener = actionBarListener;
        // A tap anywhere in the left or right container, not only on the icon or text, reaches the
        // listener, with that container as the view.
        linearLeftContainer.setOnClickListener(v -> actionBarListener.onLeftIconClicked(v));
        linearRightContainer.setOnClickListener((v)-> actionBarListener.onRightOptionClicked(v));
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE and overrides the XML flag applied in init.
     */
    public void setHeaderLineVisiblity(int visibility) {
        if (lineHeader != null)
            lineHeader.setVisibility(visibility);
    }

    /**
     * The value goes straight to setBackgroundColor on the toolbar layout, so pass a resolved
     * color, not a resource id; this int overload is separate from View.setBackground(Drawable).
     */
    public void setBackground(int colorId) {
        if (background !=null)
            background.setBackgroundColor(colorId);
    }
    public void setLeftVisiblity(int visibility){
        if (mLeftIcon!=null)
            mLeftIcon.setVisibility(visibility);
    }

    /**
     * this method helps in setting title text color
     * @param colorid color to be set
     */
    public void setTitleTextColor(int colorid){
        if (mTitleTv!=null){
            mTitleTv.setTextColor(colorid);
        }
    }

    /**
     * this methods help in setting right text option color
     * @param colorId color to be set
     */
    public void setRightTextColor(int colorId){
          if (mRightTxt!=null)
              mRightTxt.setTextColor(colorId);
    }

    /**
     * Affects only the image, not mRightIconContainer, which init may have made visible.
     */
    public void setRightIconVisiblity(int visibility){
        if (mRightIcon!=null)
            mRightIcon.setVisibility(visibility);
    }

    /**
     * Set the Visiblity of the left text
     * @param visibility visibility to be set
     */
    public void setLeftTextVisiblity(int visibility){
        if (mLeftText!=null)
            mLeftText.setVisibility(visibility);
    }

    public void setRightTextVisiblity(int visibility){
        if (mRightTxt!=null){
            mRightTxt.setVisibility(visibility);
        }
    }
}
