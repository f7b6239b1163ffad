package uz.shift.colorpicker;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int colors = 2130968805;
        public static final int orientation = 2130969228;
        public static final int selectedColorIndex = 2130969343;

        private attr() {
        }
    }

    public static final class id {
        public static final int horizontal = 2131362076;
        public static final int vertical = 2131362415;

        private id() {
        }
    }

    public static final class styleable {
        public static final int[] LineColorPicker;
        public static final int LineColorPicker_colors = 0;
        public static final int LineColorPicker_orientation = 1;
        public static final int LineColorPicker_selectedColorIndex = 2;

        static {
            int[] attrs = {R.attr.colors, R.attr.orientation, R.attr.selectedColorIndex};
            LineColorPicker = attrs;
        }

        private styleable() {
        }
    }
}
