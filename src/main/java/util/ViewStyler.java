/*
 * Every public method funnels into setFont, which derives one face from the cached app font and
 * the given Typeface style, then walks the passed views recursively. The app font is loaded from
 * assets on first use and reloaded only when fontPath changes, so fontPath must be set before the
 * first call for the app font to appear. The many names map to just two behaviours: a
 * caller-chosen style, or Typeface.NORMAL.
 */
package util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sets the app's font (the asset at fontPath) on text views. A layout passed in has the font set on
 * every text view inside it. The methods with a style key set the title face (bold); the others
 * set the regular face.
 */
public class ViewStyler {

    /**
     * Asset path of the app font, set by AppApplication. While null the system font is used.
     */
    public static String fontPath;

    // Style keys: Typeface styles. Callers pass them for titles, headers and accents.
    public static final int TITLE = Typeface.BOLD;
    /**
     * All of these equal Typeface.BOLD, so passing any of them as a style gives the bold face.
     */
    public static final int TITLE_FONT = Typeface.BOLD;
    public static final int TITLE_STYLE = Typeface.BOLD;
    public static final int titleStyle = Typeface.BOLD;
    public static final int HEADER_STYLE = Typeface.BOLD;
    public static final int TEXT_STYLE = Typeface.BOLD;
    public static final int STYLE = Typeface.BOLD;
    public static final int STYLE_DEFAULT = Typeface.BOLD;
    public static final int STYLE_PRIMARY = Typeface.BOLD;
    public static final int STYLE_ACCENT = Typeface.BOLD;
    public static final int ACCENT = Typeface.BOLD;
    /**
     * accentColor holds a Typeface style like its neighbours, not a color value.
     */
    public static final int accentColor = Typeface.BOLD;
    public static final int HIGHLIGHT = Typeface.BOLD;
    public static final int FONT_DEFAULT = Typeface.BOLD;
    public static final int FONT_FAMILY = Typeface.BOLD;
    public static final int defaultStyle = Typeface.BOLD;
    public static final int buttonStyle = Typeface.BOLD;
    public static final int styleRes = Typeface.BOLD;
    public static final int fontStyle = Typeface.BOLD;
    /**
     * The only regular key: passing it to a style-key method gives the same face as the regular
     * methods.
     */
    public static final int STYLE_SECONDARY = Typeface.NORMAL;

    /**
     * Cached base face from the asset, shared by all calls and reused until fontPath changes.
     */
    private static Typeface font;
    /**
     * Asset path the cached face came from; it is compared with fontPath on each call.
     */
    private static String fontLoadedFrom;

    private static Typeface getFont(Context context) {
        // Without a path, the system default face is the base and nothing is cached.
        if (fontPath == null) {
            return Typeface.DEFAULT;
        }
        // Loads on first use or after fontPath points elsewhere. Setting fontPath back to null
        // keeps the old cache, which the next non-null path is compared against.
        if (font == null || !fontPath.equals(fontLoadedFrom)) {
            font = Typeface.createFromAsset(context.getAssets(), fontPath);
            fontLoadedFrom = fontPath;
        }
        return font;
    }

    private static void setFont(Context context, int style, View... views) {
        // Built once per call and shared by every view in the tree.
        Typeface typeface = Typeface.create(getFont(context), style);
        for (View view : views) {
            // TextView is checked first, so its subclasses, such as buttons and edit fields, get
            // the font. Views that are neither a TextView nor a ViewGroup are skipped.
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(typeface);
            } else if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                // Descends through nested layouts: a row inside a list inside a dialog layout is
                // reached through each ViewGroup in turn.
                for (int i = 0; i < group.getChildCount(); i++) {
                    setFont(context, style, group.getChildAt(i));
                }
            }
        }
    }

    // ---- with a style key

    public static void apply(Context context, int style, View... views) {
        // Style-key group: style is passed through unchanged, so TITLE and the other bold keys
        // give bold, and STYLE_SECONDARY gives regular.
        setFont(context, style, views);
    }

    public static void applyStyle(Context context, int style, View... views) {
        setFont(context, style, views);
    }

    public static void applyFont(Context context, int style, View... views) {
        setFont(context, style, views);
    }

    public static void applyFontToViews(Context context, int style, View... views) {
        setFont(context, style, views);
    }

    public static void applyDialogStyle(Context context, int style, View... views) {
        setFont(context, style, views);
    }

    public static void applyTitleStyle(Context context, int style, View... views) {
        setFont(context, style, views);
    }

    public static void applyTextStyle(Context context, int style, View... views) {
        setFont(context, style, views);
    }

    /**
     * Same effect for a single view, with the style after the view.
     */
    public static void applyTextStyle(Context context, TextView view, int style) {
        setFont(context, style, view);
    }

    public static void style(Context context, int style, View... views) {
        setFont(context, style, views);
    }

    /**
     * No style is given, so this uses TITLE, the bold face.
     */
    public static void applyTitleStyle(Context context, View... views) {
        setFont(context, TITLE, views);
    }

    // ---- regular face

    public static void apply(Context context, View... views) {
        // Regular group: each method here fixes Typeface.NORMAL and otherwise behaves like apply
        // with a style.
        setFont(context, Typeface.NORMAL, views);
    }

    public static void applyStyle(Context context, View... views) {
        setFont(context, Typeface.NORMAL, views);
    }

    public static void applyStyles(Context context, View... views) {
        setFont(context, Typeface.NORMAL, views);
    }

    public static void applyFont(Context context, View... views) {
        setFont(context, Typeface.NORMAL, views);
    }

    public static void applyDefault(Context context, View... views) {
        setFont(context, Typeface.NORMAL, views);
    }

    public static void applyDefaults(Context context, View... views) {
        setFont(context, Typeface.NORMAL, views);
    }

    public static void applyDefaultFont(Context context, View... views) {
        setFont(context, Typeface.NORMAL, views);
    }

    public static void applyDefaultStyle(Context context, View... views) {
        setFont(context, Typeface.NORMAL, views);
    }

    public static void applyRegularFont(Context context, View... views) {
        setFont(context, Typeface.NORMAL, views);
    }

    public static void applyBaseStyle(Context context, View... views) {
        setFont(context, Typeface.NORMAL, views);
    }

    public static void applyBodyStyle(Context context, View... views) {
        setFont(context, Typeface.NORMAL, views);
    }

    public static void applyButtonStyle(Context context, View... views) {
        setFont(context, Typeface.NORMAL, views);
    }

    public static void applyDetailStyle(Context context, View... views) {
        setFont(context, Typeface.NORMAL, views);
    }

    /**
     * Overloads applyDialogStyle with a style key: without the key the face is regular, with TITLE
     * it is bold.
     */
    public static void applyDialogStyle(Context context, View... views) {
        setFont(context, Typeface.NORMAL, views);
    }

    public static void applyDialogLayout(Context context, View... views) {
        setFont(context, Typeface.NORMAL, views);
    }

    public static void applyFieldStyle(Context context, View... views) {
        setFont(context, Typeface.NORMAL, views);
    }

    public static void applyLabelStyle(Context context, View... views) {
        setFont(context, Typeface.NORMAL, views);
    }

    public static void applyMessageStyle(Context context, View... views) {
        setFont(context, Typeface.NORMAL, views);
    }

    public static void applyPairStyle(Context context, View... views) {
        setFont(context, Typeface.NORMAL, views);
    }

    public static void applyPlainStyle(Context context, View... views) {
        setFont(context, Typeface.NORMAL, views);
    }

    public static void applyProfileStyle(Context context, View... views) {
        setFont(context, Typeface.NORMAL, views);
    }

    public static void applySecondaryStyle(Context context, View... views) {
        setFont(context, Typeface.NORMAL, views);
    }

    public static void applyTextStyle(Context context, View... views) {
        setFont(context, Typeface.NORMAL, views);
    }

    /**
     * Sets only the regular font, like its neighbours; it changes no color.
     */
    public static void applyTint(Context context, View... views) {
        setFont(context, Typeface.NORMAL, views);
    }

    /**
     * Recurses into layouts like every method here; the name adds no behaviour.
     */
    public static void applyToTree(Context context, View... views) {
        setFont(context, Typeface.NORMAL, views);
    }

    public static void styleDefault(Context context, View... views) {
        setFont(context, Typeface.NORMAL, views);
    }

    public static void styleDialog(Context context, View... views) {
        setFont(context, Typeface.NORMAL, views);
    }

    public static void styleLayout(Context context, View... views) {
        setFont(context, Typeface.NORMAL, views);
    }

    /**
     * Like the rest of this group, passing a layout styles every TextView inside it.
     */
    public static void styleSearch(Context context, View... views) {
        setFont(context, Typeface.NORMAL, views);
    }
}
