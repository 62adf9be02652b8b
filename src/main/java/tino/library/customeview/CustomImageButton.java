/*
 * Inflates a layout holding an image and a text view into itself, then fills them from the
 * cib_text and cib_image XML attributes. The constructor looks up both children before calling
 * init, and init reads the attributes and looks the children up again, so init also works when
 * called on its own later. The three setters change the image, text or text size afterwards and
 * need the constructor to have found the children first.
 */
package tino.library.customeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomImageButton extends LinearLayout{

    private Context         mContext             = null;
    private ImageView        mImgView            = null;
    private TextView         mTextView            = null;

    public CustomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing true attaches the inflated children straight to this layout, so findViewById on
        // this finds them.
        LayoutInflater.from(context).inflate(R.layout.image_text_button, this, true);
        mContext = context;
        mImgView = this.findViewById(R.id.img);
        mTextView = this.findViewById(R.id.text);
        init(context,attrs);
    }

    public void init(Context context,AttributeSet attributeSet) {
        TypedArray typedArray= context.obtainStyledAttributes(attributeSet,R.styleable.CustomImageButton);
        String cib_text = typedArray.getString(R.styleable.CustomImageButton_cib_text);
        // Falls back to ic_back when cib_image is absent, so a button declared without it still
        // shows that icon.
        int resourceId = typedArray.getResourceId(R.styleable.CustomImageButton_cib_image, R.drawable.ic_back);
        mImgView = this.findViewById(R.id.img);
        mTextView = this.findViewById(R.id.text);
        // The values were already copied into locals, so recycling here loses nothing; the array
        // must not be read after this call.
        typedArray.recycle();
        mImgView.setImageResource(resourceId);
        mTextView.setText(cib_text);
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
