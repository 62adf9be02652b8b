/*
 * Inflates the image_button_lr layout, with one image and one text view, into itself, then fills
 * them from the cib_lr_text and cib_lr_image XML attributes. The constructor finds both children
 * and calls init, which finds them again, applies the attributes and recycles the array. The
 * setters change the image, text or text size afterwards and depend on those lookups having run.
 */
package tino.library.customeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomImageButton_LR extends LinearLayout {
    private Context mContext = null;
    private ImageView mImgView = null;
    private TextView mTextView = null;

    public CustomImageButton_LR(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, the layout's children become children of this view, so the
        // lookups below search this button.
        LayoutInflater.from(context).inflate(R.layout.image_button_lr, this, true);
        mContext = context;
        mImgView = this.findViewById(R.id.img);
        mTextView = this.findViewById(R.id.text);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.CustomImageButton_LR);
        String cib_lr_text = typedArray.getString(R.styleable.CustomImageButton_LR_cib_lr_text);
        // A missing cib_lr_image falls back to ic_back rather than leaving the image empty.
        int resourceId = typedArray.getResourceId(R.styleable.CustomImageButton_LR_cib_lr_image, R.drawable.ic_back);
        mImgView = this.findViewById(R.id.img);
        mTextView = this.findViewById(R.id.text);

        mImgView.setImageResource(resourceId);
        mTextView.setText(cib_lr_text);

        // Recycling happens only after every value has been read into locals, so applying them
        // above is unaffected.
        typedArray.recycle();
    }

    public void setImageResource(int resId) {
        mImgView.setImageResource(resId);
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    public void setTextSize(float size) {
        mTextView.setTextSize(size);
    }
}
