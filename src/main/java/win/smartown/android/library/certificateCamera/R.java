package win.smartown.android.library.certificateCamera;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int preview_mock = 0x7f0500aa;
    }

    public static final class id {
        private id() {
        }

        public static final int camera_close = 0x7f08007c;
        public static final int camera_crop = 0x7f08007d;
        public static final int camera_crop_container = 0x7f08007e;
        public static final int camera_flash = 0x7f08007f;
        public static final int camera_option = 0x7f080080;
        public static final int camera_result = 0x7f080081;
        public static final int camera_result_cancel = 0x7f080082;
        public static final int camera_result_ok = 0x7f080083;
        public static final int camera_surface = 0x7f080084;
        public static final int camera_take = 0x7f080085;

        public static final int title = 0x7f0802b0;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_camera = 0x7f0b0022;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int camera_close = 0x7f0c0014;

        public static final int camera_company = 0x7f0c0015;
        public static final int camera_company_landscape = 0x7f0c0016;
        public static final int camera_flash_off = 0x7f0c0017;
        public static final int camera_flash_on = 0x7f0c0018;
        public static final int camera_idcard_back = 0x7f0c0019;
        public static final int camera_idcard_front = 0x7f0c001a;
        public static final int camera_result_cancel = 0x7f0c001b;
        public static final int camera_result_ok = 0x7f0c001c;
        public static final int camera_take = 0x7f0c001d;

        public static final int zuichun = 0x7f0c009a;
    }

    public static final class raw { private raw() {
    } public static final int yuyin01 = 0x7f0d0005; }

    public static final class string {
        private string() {
        }

        public static final int touch_to_focus = 0x7f0e003a;
    }
}
