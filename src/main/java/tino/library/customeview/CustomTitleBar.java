/*
 * Builds a title bar holding a left icon, a title, a right text, a right icon and a bottom line,
 * filled from ct_* XML attributes. The constructor inflates the layout via initView, which caches
 * the five children and calls init to read the attributes and apply the texts, colours, icons and
 * line visibility. Afterwards callers can show or hide the left icon, change the title and attach
 * click listeners to the left icon, right icon and right text; each of these needs initView to
 * have run first.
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

public class CustomTitleBar extends RelativeLayout {

    /**
     * Opaque white, used as the default for both the title colour and the right-text colour when
     * the XML sets none.
     */
    private int titleTextColor = Color.parseColor("#ffffffff");
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvMore;
    private ImageView ivMore;
    private View viewLine;

    /**
     * Only toggles visibility; init never sets it, so until this is called the left icon keeps the
     * visibility given in the layout.
     */
    public void setLeftIconShow(boolean isShow){
        ivBack.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }


    public CustomTitleBar(Context context, AttributeSet attrs) {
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
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.CustomTitleBar);
        // Both icon ids default to 0 when unset, and setImageResource(0) below then leaves that
        // ImageView without an image.
        int leftIcon = typedArray.getResourceId(R.styleable.CustomTitleBar_ct_left_icon, 0);
        int rightIcon = typedArray.getResourceId(R.styleable.CustomTitleBar_ct_right_icon, 0);
        String title = typedArray.getString(R.styleable.CustomTitleBar_ct_title);
        int titleColor = typedArray.getColor(R.styleable.CustomTitleBar_ct_title_color, titleTextColor);
        String rightText = typedArray.getString(R.styleable.CustomTitleBar_ct_right_text);
        int rightTextColor = typedArray.getColor(R.styleable.CustomTitleBar_ct_right_text_color, titleTextColor);
        boolean showBottomLine = typedArray.getBoolean(R.styleable.CustomTitleBar_ct_show_bottom_line, false);
        // Every attribute is copied into a local before this, since the array must not be read
        // once recycled.
        typedArray.recycle();

        tvTitle.setText(title);
        tvTitle.setTextColor(titleColor);

        tvMore.setText(rightText);
        tvMore.setTextColor(rightTextColor);

        ivBack.setImageResource(leftIcon);
        ivMore.setImageResource(rightIcon);

        viewLine.setVisibility(showBottomLine ? View.VISIBLE : View.GONE);

    }

    public void setTitle(String str) {
        tvTitle.setText(str);
    }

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
