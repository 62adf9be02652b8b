/*
 * Builds the same title bar as CustomTitleBar: it inflates the same custome_titlebar layout and
 * reads the same CustomTitleBar styleable, so it accepts the same ct_* XML attributes. initView
 * caches the left icon, title, right text, right icon and bottom line, then init reads the
 * attributes and applies them. Beyond the other bar's methods it adds setCenterText, which writes
 * the same title view as setTitle.
 */
package tino.library.customeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CustomTitleBar2 extends RelativeLayout {

    private int titleTextColor = Color.parseColor("#ffffffff");
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvMore;
    private ImageView ivMore;
    private View viewLine;

    public CustomTitleBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(R.layout.custome_titlebar, this);
        ivBack = view.findViewById(R.id.iv_back);
        tvTitle = view.findViewById(R.id.tv_title);
        tvMore = view.findViewById(R.id.tv_more);
        ivMore = view.findViewById(R.id.iv_more);
        viewLine = view.findViewById(R.id.view_line);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attributeSet) {
        // Reads the CustomTitleBar styleable rather than one of its own, so the XML attributes for
        // this view are declared under that name.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.CustomTitleBar);
        int leftIcon = typedArray.getResourceId(R.styleable.CustomTitleBar_ct_left_icon, 0);
        int rightIcon = typedArray.getResourceId(R.styleable.CustomTitleBar_ct_right_icon, 0);
        String title = typedArray.getString(R.styleable.CustomTitleBar_ct_title);
        // When ct_title_color or ct_right_text_color is missing, each falls back to the opaque
        // white held in titleTextColor.
        int titleColor = typedArray.getColor(R.styleable.CustomTitleBar_ct_title_color, titleTextColor);
        String rightText = typedArray.getString(R.styleable.CustomTitleBar_ct_right_text);
        int rightTextColor = typedArray.getColor(R.styleable.CustomTitleBar_ct_right_text_color, titleTextColor);
        // The bottom line stays GONE unless ct_show_bottom_line is true.
        boolean showBottomLine = typedArray.getBoolean(R.styleable.CustomTitleBar_ct_show_bottom_line, false);
        typedArray.recycle();

        tvTitle.setText(title);
        tvTitle.setTextColor(titleColor);

        tvMore.setText(rightText);
        tvMore.setTextColor(rightTextColor);

        ivBack.setImageResource(leftIcon);
        ivMore.setImageResource(rightIcon);

        viewLine.setVisibility(showBottomLine ? View.VISIBLE : View.GONE);

    }

    public void setLeftIconShow(boolean isShow) {
        ivBack.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the same tvTitle view as setTitle, so whichever of the two is called last wins.
     */
    public void setCenterText(String str) {
        tvTitle.setText(str);
    }


    public void setTitle(String str) {
        tvTitle.setText(str);
    }

    /**
     * Each of these listener setters replaces any earlier listener on its view; passing null
     * removes it.
     */
    public void setLeftIconOnClickListener(OnClickListener onClickListener) {
        ivBack.setOnClickListener(onClickListener);
    }

    public void setRightIconOnClickListener(OnClickListener onClickListener) {
        ivMore.setOnClickListener(onClickListener);
    }

    public void setRightTextOnClickListener(OnClickListener onClickListener) {
        tvMore.setOnClickListener(onClickListener);
    }
}
