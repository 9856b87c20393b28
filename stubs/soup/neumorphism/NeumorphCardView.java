/*
 * Instead of the library's soft shadows, draws only a rounded fill and border: shape type 1 gets a
 * fill blended 15% toward black and a thick dark-colour stroke, any other type a plain fill and
 * thin light one.
 */
package soup.neumorphism;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.graphics.ColorUtils;

/**
 * Stand-in for the Neumorphism library's card view: a rounded card whose shape type 0 (flat) is
 * drawn in its background colour with a thin light border, and 1 (pressed) in a darker shade with
 * a thick dark border.
 */
public class NeumorphCardView extends FrameLayout {
    private int shapeType;
    private int backgroundColor;
    private int shadowColorDark = Color.GRAY;
    private int shadowColorLight = Color.WHITE;

    public NeumorphCardView(Context context) {
        this(context, null);
    }

    public NeumorphCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() instanceof ColorDrawable) {
            backgroundColor = ((ColorDrawable) getBackground()).getColor();
        } else {
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
            backgroundColor = a.getColor(0, Color.LTGRAY);
            a.recycle();
        }
        update();
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
        update();
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        update();
    }

    public void setShadowColorDark(int color) {
        shadowColorDark = color;
        update();
    }

    public void setShadowColorLight(int color) {
        shadowColorLight = color;
        update();
    }

    private void update() {
        float density = getResources().getDisplayMetrics().density;
        boolean pressed = shapeType == 1;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(12 * density);
        drawable.setColor(pressed ? ColorUtils.blendARGB(backgroundColor, Color.BLACK, 0.15f) : backgroundColor);
        drawable.setStroke((int) ((pressed ? 3 : 1) * density), pressed ? shadowColorDark : shadowColorLight);
        setBackground(drawable);
    }
}
