package app.resources;

import at.evterel.dampfguide.R;

/**
 * Attribute sets of the custom views, for obtainStyledAttributes (declared in
 * res/values/attrs_views.xml; the readers use the indices in declaration order).
 */
public class AttrIds {

    // DashView: 0 dashColor, 1 dashLength, 2 dashGap, 3 dashWidth, 4 dashOrientation
    public static final int[] dashView = R.styleable.DashView;

    // FloatLabeledEditText: 0 background, 1 padding, 2 bottom, 3 left, 4 right, 5 top, 6 text appearance
    public static final int[] floatLabeledEditText = R.styleable.FloatLabeledEditText;
}
