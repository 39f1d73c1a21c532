/*
 * Fixed integer ids for layouts and views, used in inflate and findViewById calls in place of
 * lookups by name. Because the values are compile-time constants, each one must equal the id the
 * app's resources are built with, or the wrong layout or view is returned.
 */
package com.norriro.res;

@SuppressWarnings("unused")
public final class ResourceIds {
    /**
     * Layout ids passed to LayoutInflater.inflate; the promotion screen uses activity_promotion
     * for the whole screen and item_promotion_list for each row.
     */
    public static final class LayoutRes {
        public static final int dialog_rate_view =  0x7f03000d;
        public static final int layout_rate_view = 0x7f030015;
        public static final int main =  0x7f030019;
        public static final int pull_to_refresh_footer = 0x7f03001f;

        public static final int activity_promotion =  0x7f030005;
        public static final int item_promotion_list = 0x7f030013;
    }

    /**
     * View ids passed to findViewById: ll_header_bar and lv_promotion are looked up in the
     * promotion screen, and iv_icon, tv_title and tv_description in each list row.
     */
    public static final class IdRes {
        public static final int rate_btn_yes = 0x7f0d004e;
        public static final int rate_btn_later = 0x7f0d004f;
        public static final int icon_poor = 0x7f0d004d;
        public static final int layout = 0x7f0d004c;

        public static final int pull_to_refresh_progress = 0x7f0d0068;
        public static final int pull_to_refresh_image = 0x7f0d0069;
        public static final int pull_to_refresh_updated_at = 0x7f0d006b;
        public static final int pull_to_refresh_text = 0x7f0d006a;


        public static final int ll_header_bar =  0x7f0d0032;
        public static final int lv_promotion = 0x7f0d0033;

        public static final int iv_icon =  0x7f0d0056;
        public static final int tv_title = 0x7f0d0047;
        public static final int tv_description = 0x7f0d0057;
    }
}
