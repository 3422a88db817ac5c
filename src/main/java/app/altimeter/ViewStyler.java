package app.altimeter;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

/**
 * Recolours the views of a dialog or screen for the dark themes. Each method colours the view it
 * is given and, when deep is true, every view below it.
 */
public class ViewStyler {

    private interface Styler {
        void style(View v);
    }

    private static void walk(View view, boolean deep, Styler styler) {
        if (view == null) {
            return;
        }
        styler.style(view);
        if (deep && view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                walk(group.getChildAt(i), true, styler);
            }
        }
    }

    private static GradientDrawable shape(View v) {
        Drawable bg = v.getBackground();
        return bg instanceof GradientDrawable ? (GradientDrawable) bg.mutate() : null;
    }

    /** Check boxes and radio buttons take the accent colour. */
    public static void applyAccent(View view, final int color, boolean deep) {
        walk(view, deep, v -> {
            if (v instanceof CompoundButton) {
                ((CompoundButton) v).setButtonTintList(ColorStateList.valueOf(color));
            }
        });
    }

    /** Outlined shapes take the accent colour on their border. */
    public static void applyBorderAccent(View view, final int color, boolean deep) {
        tintBorder(view, color, deep);
    }

    public static void tintTexts(View view, final int color, boolean deep) {
        walk(view, deep, v -> {
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(color);
            }
        });
    }

    public static void tintDrawables(View view, final int color, boolean deep) {
        walk(view, deep, v -> {
            if (v instanceof ImageView) {
                ((ImageView) v).setColorFilter(color);
            } else if (v instanceof TextView) {
                for (Drawable d : ((TextView) v).getCompoundDrawables()) {
                    if (d != null) {
                        d.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    }
                }
            }
        });
    }

    /** Layouts take the background colour; texts, images and dividers keep theirs. */
    public static void setBackgroundColors(View view, final int color, boolean deep) {
        walk(view, deep, v -> {
            if (v instanceof ViewGroup) {
                v.setBackgroundColor(color);
            }
        });
    }

    /** Dividers are the plain Views of a layout. */
    public static void setDividerColors(View view, final int color, boolean deep) {
        walk(view, deep, v -> {
            if (v.getClass() == View.class) {
                v.setBackgroundColor(color);
            }
        });
    }

    /** Shaped backgrounds take a light wash of the colour, buttons take the colour itself. */
    public static void tintBackground(View view, final int color, boolean deep) {
        walk(view, deep, v -> {
            GradientDrawable shape = shape(v);
            if (shape != null) {
                shape.setColor((color & 0x00FFFFFF) | 0x33000000);
            }
            if (v instanceof CompoundButton) {
                ((CompoundButton) v).setButtonTintList(ColorStateList.valueOf(color));
            }
        });
    }

    public static void tintBorder(View view, final int color, boolean deep) {
        final int width = Math.round(view == null ? 1 : view.getResources().getDisplayMetrics().density);
        walk(view, deep, v -> {
            GradientDrawable shape = shape(v);
            if (shape != null) {
                shape.setStroke(width, color);
            }
        });
    }

    /** Cards inside a container take the surface colour. */
    public static void styleContainer(View view, final int color, boolean deep) {
        walk(view, deep, v -> {
            if (v instanceof CardView) {
                ((CardView) v).setCardBackgroundColor(color);
            }
        });
    }

    /** The toolbar's navigation, menu and overflow icons take the colour. */
    public static void setToolbarIconsColor(Toolbar toolbar, final int color) {
        tintDrawables(toolbar, color, true);
        if (toolbar.getOverflowIcon() != null) {
            toolbar.getOverflowIcon().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /** The toolbar's navigation button; null while the toolbar has none. */
    public static ImageView getNavigationIcon(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return (ImageView) toolbar.getChildAt(i);
            }
        }
        return null;
    }
}
