package androidx.cardview;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int cardview_dark_background = 2131099720;
        public static final int cardview_light_background = 2131099721;
        public static final int cardview_shadow_end_color = 2131099722;
        public static final int cardview_shadow_start_color = 2131099723;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int cardview_default_elevation = 2131165265;
        public static final int cardview_default_radius = 2131165266;
        public static final int cardview_compat_inset_shadow = 2131165264;
    }

    public static final class style {
        private style() {
        }

        public static final int Base_CardView = 2131820558;
        public static final int CardView_Dark = 2131820770;
        public static final int CardView_Light = 2131820771;
        public static final int CardView = 2131820769;
    }

    public static final class attr {
        private attr() {
        }

        public static final int cardViewStyle = 2130968704;
        public static final int cardBackgroundColor = 2130968697;
        public static final int cardCornerRadius = 2130968698;
        public static final int cardElevation = 2130968699;
        public static final int cardMaxElevation = 2130968701;
        public static final int cardPreventCornerOverlap = 2130968702;
        public static final int cardUseCompatPadding = 2130968703;
        public static final int contentPadding = 2130968784;
        public static final int contentPaddingBottom = 2130968785;
        public static final int contentPaddingLeft = 2130968786;
        public static final int contentPaddingRight = 2130968787;
        public static final int contentPaddingTop = 2130968788;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] CardView = {
                0x0101013f, /* android:minWidth */
                0x01010140, /* android:minHeight */
                R.attr.cardBackgroundColor,
                R.attr.cardCornerRadius,
                R.attr.cardElevation,
                R.attr.cardMaxElevation,
                R.attr.cardPreventCornerOverlap,
                R.attr.cardUseCompatPadding,
                R.attr.contentPadding,
                R.attr.contentPaddingBottom,
                R.attr.contentPaddingLeft,
                R.attr.contentPaddingRight,
                R.attr.contentPaddingTop
        };
        /**
         * <p/>
         * This symbol is the offset where the {@link android.R.attr#minWidth}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * @attr name android:minWidth
         */
        public static final int CardView_android_minWidth = 0;
        /**
         * <p/>
         * This symbol is the offset where the {@link android.R.attr#minHeight}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * @attr name android:minHeight
         */
        public static final int CardView_android_minHeight = 1;
        /**
         * @attr name R.attr.cardBackgroundColor
         */
        public static final int CardView_cardBackgroundColor = 2;
        /**
         * @attr name R.attr.cardCornerRadius
         */
        public static final int CardView_cardCornerRadius = 3;
        /**
         * @attr name R.attr.cardElevation
         */
        public static final int CardView_cardElevation = 4;
        /**
         * @attr name R.attr.cardMaxElevation
         */
        public static final int CardView_cardMaxElevation = 5;
        /**
         * @attr name R.attr.cardPreventCornerOverlap
         */
        public static final int CardView_cardPreventCornerOverlap = 6;
        /**
         * @attr name R.attr.cardUseCompatPadding
         */
        public static final int CardView_cardUseCompatPadding = 7;
        /**
         * @attr name R.attr.contentPadding
         */
        public static final int CardView_contentPadding = 8;
        /**
         * @attr name R.attr.contentPaddingBottom
         */
        public static final int CardView_contentPaddingBottom = 9;
        /**
         * @attr name R.attr.contentPaddingLeft
         */
        public static final int CardView_contentPaddingLeft = 10;
        /**
         * @attr name R.attr.contentPaddingRight
         */
        public static final int CardView_contentPaddingRight = 11;
        /**
         * @attr name R.attr.contentPaddingTop
         */
        public static final int CardView_contentPaddingTop = 12;
    }
}
