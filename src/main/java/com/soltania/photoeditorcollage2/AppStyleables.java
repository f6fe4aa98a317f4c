package com.soltania.photoeditorcollage2;

/**
 * Styleable attribute arrays that custom views read with obtainStyledAttributes.
 */
public final class AppStyleables {

    public static final class StyleableAttrs {
        /**
         * Header's attributes, by index: 0 title, 1 show back, 2 show next, 3 show right,
         * 4 show left, 5 left text, 6 right text (declared in res/values/attrs.xml).
         */
        public static final int[] Header = R.styleable.Header;
    }
}
