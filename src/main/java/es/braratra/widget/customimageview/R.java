package es.braratra.widget.customimageview;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static final int rotate = 0x7f010002;
        public static final int rotate_image = 0x7f010003;
        public static final int rotate_picture = 0x7f010004;
    }

    public static final class attr {
        private attr() {
        }

        public static final int default_img = 0x7f020012;
        public static final int max_height = 0x7f020029;
        public static final int max_widht = 0x7f02002a;
        public static final int pb_style = 0x7f02002c;
        public static final int scale_type = 0x7f02002e;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int alert = 0x7f060003;
        public static final int ic_launcher = 0x7f06002f;
    }

    public static final class id {
        private id() {
        }

        public static final int iv_imagen = 0x7f07005a;
        public static final int none = 0x7f070073;
        public static final int pb_large = 0x7f070079;
        public static final int pb_loading_large = 0x7f07007a;
        public static final int pb_loading_medium = 0x7f07007b;
        public static final int pb_loading_small = 0x7f07007c;
        public static final int pb_medium = 0x7f07007d;
        public static final int pb_small = 0x7f07007e;
    }

    public static final class layout {
        private layout() {
        }

        public static final int webimageview = 0x7f090027;
        public static final int webimageview_100m = 0x7f090028;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f0b0007;
    }

    public static final class style {
        private style() {
        }

        public static final int AppBaseTheme = 0x7f0c0000;
        public static final int AppTheme = 0x7f0c0001;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] WebImageView = { 0x7f020012, 0x7f020029, 0x7f02002a, 0x7f02002c, 0x7f02002e };
        public static final int WebImageView_default_img = 0x00000000;
        public static final int WebImageView_max_height = 0x00000001;
        public static final int WebImageView_max_widht = 0x00000002;
        public static final int WebImageView_pb_style = 0x00000003;
        public static final int WebImageView_scale_type = 0x00000004;
    }
}
