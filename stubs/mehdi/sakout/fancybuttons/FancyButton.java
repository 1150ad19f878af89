/*
 * Stand-in for FancyButtons' FancyButton (mehdi.sakout.fancybuttons), which no registry reachable
 * here serves: a clickable label from the layout's android:text, with an optional icon text
 * before it.
 */
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FancyButton extends LinearLayout {

    private final TextView icon;
    private final TextView label;

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setGravity(Gravity.CENTER);
        icon = new TextView(context);
        icon.setPadding(0, 0, 16, 0);
        label = new TextView(context);
        // Only android:text is read here; the FancyButtons library also applies its fb_
        // attributes, such as colours and icon, which this stub ignores.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        label.setText(a.getText(0));
        a.recycle();
        icon.setTextColor(Color.WHITE);
        label.setTextColor(Color.WHITE);
        addView(icon);
        addView(label);
        setIconResource("");
    }

    public void setText(String text) {
        label.setText(text);
    }

    /**
     * Shows the icon text before the label; an empty one removes it.
     */
    public void setIconResource(String iconText) {
        icon.setText(iconText);
        icon.setVisibility(TextUtils.isEmpty(iconText) ? GONE : VISIBLE);
    }
}
