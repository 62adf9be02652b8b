/*
 * Builds the custom views from inflated layouts or Robolectric attribute sets and checks that
 * their text, images, colours and visibility follow the attributes given, or their defaults when
 * none are set. It checks the press-alpha views' alpha when pressed, released and disabled. It
 * also checks that the loading dialog helper keeps only one dialog showing. The text and image
 * helpers read a child's text and the drawable resource it was created from.
 */
package tino.library.customeview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivirel.sleep.R;
import com.brivirel.sleep.custom.CustomDialogHelper;
import com.brivirel.sleep.custom.PressAlphaChangedButton;
import com.brivirel.sleep.custom.PressAlphaChangedImageView;
import com.brivirel.sleep.custom.PressAlphaChangedTextView;
import com.brivirel.sleep.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class WidgetsTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own started
     * activity.
     */
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int image(View root, int id) {
        // The shadow records which resource the drawable was loaded from, so it can be compared
        // with an R.drawable id.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void titleBarsTakeTheirAttributes() {
        // Inflated with a null parent; the title bar gets its attributes from this layout's XML.
        View breath = LayoutInflater.from(mActivity).inflate(R.layout.activity_breath, null);
        CustomTitleBar2 bar2 = breath.findViewById(R.id.ac_ctb_title);
        assertEquals("正念呼吸", text(bar2, R.id.tv_title));
        assertEquals(R.drawable.ic_back, image(bar2, R.id.iv_back));

        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ct_title, "设置")
                .addAttribute(R.attr.ct_title_color, "#ff000000")
                .addAttribute(R.attr.ct_right_text, "保存")
                .addAttribute(R.attr.ct_show_bottom_line, "true")
                .build();
        CustomTitleBar bar = new CustomTitleBar(mActivity, attrs);
        assertEquals("设置", text(bar, R.id.tv_title));
        // "#ff000000" is opaque black, the same int as Color.BLACK.
        assertEquals(Color.BLACK, ((TextView) bar.findViewById(R.id.tv_title)).getCurrentTextColor());
        assertEquals("保存", text(bar, R.id.tv_more));
        // No colour attribute was given for the right text, so white is the view's own default.
        assertEquals(Color.WHITE, ((TextView) bar.findViewById(R.id.tv_more)).getCurrentTextColor());
        // The bottom line shows because ct_show_bottom_line is true.
        assertEquals(View.VISIBLE, bar.findViewById(R.id.view_line).getVisibility());
    }

    @Test
    public void imageButtonsAndSettingItemTakeTheirAttributes() {
        CustomImageButton button = new CustomImageButton(mActivity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.cib_text, "播放").addAttribute(R.attr.cib_image, "@drawable/ic_right_arrow").build());
        assertEquals("播放", text(button, R.id.text));
        assertEquals(R.drawable.ic_right_arrow, image(button, R.id.img));
        // With an empty attribute set, the text stays empty and the image defaults to ic_back.
        CustomImageButton_LR lr = new CustomImageButton_LR(mActivity, Robolectric.buildAttributeSet().build());
        assertEquals("", text(lr, R.id.text));
        assertEquals(R.drawable.ic_back, image(lr, R.id.img));

        CustomSettingItem item = new CustomSettingItem(mActivity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.cs_left_text, "清除缓存")
                .addAttribute(R.attr.cs_right_text, "2M")
                .addAttribute(R.attr.show_right_arrow, "true")
                .build());
        assertEquals("清除缓存", text(item, R.id.cs_tv_left));
        assertEquals("2M", text(item, R.id.cs_tv_right));
        assertEquals(View.VISIBLE, item.findViewById(R.id.cs_iv_right).getVisibility());
        // The left icon and the divider are hidden because no attribute asked for them.
        assertEquals(View.GONE, item.findViewById(R.id.cs_iv_left).getVisibility());
        assertEquals(View.GONE, item.findViewById(R.id.cs_line).getVisibility());
    }

    @Test
    public void pressAlphaViewsFadeOnPressAndWhenDisabled() {
        View[] views = {new PressAlphaChangedButton(mActivity), new PressAlphaChangedImageView(mActivity),
                new PressAlphaChangedTextView(mActivity)};
        for (View view : views) {
            // Each view is attached as the content before its press state changes.
            mActivity.setContentView(view);
            view.setPressed(true);
            // Idling 30 ms lets the alpha settle. It must be exactly 0.3 while pressed, 1 when
            // released, and 0.4 once disabled, even if pressed.
            ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
            assertEquals(0.3f, view.getAlpha(), 0f);
            view.setPressed(false);
            ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
            assertEquals(1f, view.getAlpha(), 0f);
            view.setEnabled(false);
            view.setPressed(true);
            ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
            assertEquals(0.4f, view.getAlpha(), 0f);
        }
        View disabled = new PressAlphaChangedButton(mActivity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.enabled, "false").build());
        // Disabled through XML attributes, the button is at 0.4 straight after construction, with
        // no press needed.
        assertEquals(0.4f, disabled.getAlpha(), 0f);
    }

    @Test
    public void loadingDialogHelperKeepsOneDialog() {
        CustomDialogHelper.showDialog(mActivity, "加载中", false);
        Dialog first = ShadowDialog.getLatestDialog();
        // The dialog's text is read through its window's decor view.
        assertEquals("加载中", text(first.getWindow().getDecorView(), R.id.tv_load_dialog));
        CustomDialogHelper.showDialog(mActivity, "正在分享", true);
        Dialog second = ShadowDialog.getLatestDialog();
        // Showing a second dialog closes the first one instead of stacking.
        assertFalse(first.isShowing());
        CustomDialogHelper.hideDialog();
        // hideDialog closes the dialog that is currently shown.
        assertFalse(second.isShowing());
    }
}
