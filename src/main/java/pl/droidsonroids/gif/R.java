package pl.droidsonroids.gif;

public final class R {
    public static final class attr {
        public static final int freezesAnimation = 2130837674;
        public static final int gifSource = 2130837676;
        public static final int isOpaque = 2130837690;

        private attr() {
        }
    }

    public static final class styleable {
        public static final int GifTextureView_gifSource = 0;
        public static final int GifTextureView_isOpaque = 1;
        public static final int GifView_freezesAnimation;
        public static final int[] GifTextureView;
        public static final int[] GifView;

        static {
            GifView_freezesAnimation = 0;
            GifTextureView = new int[]{R.attr.gifSource, R.attr.isOpaque};
            GifView = new int[]{R.attr.freezesAnimation};
        }

        private styleable() {
        }
    }
}
