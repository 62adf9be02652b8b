/*
 * Builds a setting row with a left icon, left text, right text, right arrow and bottom divider,
 * configured from cs_* and show_* XML attributes. The constructor inflates the layout through
 * initView, which caches the five children and then calls init. init reads the attributes,
 * recycles the array and applies the texts, icons and visibilities. After construction only the
 * two texts can be changed, through setLeftText and setRightText, and both depend on initView
 * having cached the text views.
 */
package tino.library.customeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CustomSettingItem extends RelativeLayout {
    private static final String TAG = "CustomSettingItem";

    private ImageView csIvLeft;
    private TextView csTvLeft;
    private TextView csTvRight;
    private ImageView csIvRight;
    private View csLine;

    public CustomSettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // With a non-null root and no attach flag the inflater attaches the layout to this view
        // and returns this, so view.findViewById searches this item's own children.
        View view = LayoutInflater.from(context).inflate(R.layout.custome_setting, this);
        csIvLeft = view.findViewById(R.id.cs_iv_left);
        csTvLeft = view.findViewById(R.id.cs_tv_left);
        csTvRight = view.findViewById(R.id.cs_tv_right);
        csIvRight = view.findViewById(R.id.cs_iv_right);
        csLine = view.findViewById(R.id.cs_line);
        init(context, attrs);
    }

    /**
     * Visibility flags default to false, so the line, left icon and arrow stay GONE unless they
     * are enabled in XML. The left icon is still set to ic_back even while it is hidden.
     */
    public void init(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.CustomSettingItem);
        int leftIcon = typedArray.getResourceId(R.styleable.CustomSettingItem_cs_left_icon, R.drawable.ic_back);

        String leftText = typedArray.getString(R.styleable.CustomSettingItem_cs_left_text);
        String rightText = typedArray.getString(R.styleable.CustomSettingItem_cs_right_text);

        boolean showLine = typedArray.getBoolean(R.styleable.CustomSettingItem_show_bottom_line, false);
        boolean showLeftIcon = typedArray.getBoolean(R.styleable.CustomSettingItem_show_left_icon, false);
        boolean showRightIcon = typedArray.getBoolean(R.styleable.CustomSettingItem_show_right_arrow, false);
        typedArray.recycle();
        // Logs only the divider flag, at debug level, each time init runs.
        Log.d(TAG, "init() called with: show_bottom_line = [" + showLine + "]");


        csTvLeft.setText(leftText);
        csTvRight.setText(rightText);
        csIvLeft.setImageResource(leftIcon);
        // The right icon is always the fixed arrow drawable; no attribute changes it, and only
        // show_right_arrow decides whether it is seen.
        csIvRight.setImageResource(R.drawable.ic_right_arrow);
        csLine.setVisibility(showLine ? View.VISIBLE : View.GONE);
        csIvLeft.setVisibility(showLeftIcon ? View.VISIBLE : View.GONE);
        csIvRight.setVisibility(showRightIcon ? View.VISIBLE : View.GONE);
    }

    public void setRightText(String str) {
        csTvRight.setText(str);
    }

    public void setLeftText(String str) {
        csTvLeft.setText(str);
    }
}
