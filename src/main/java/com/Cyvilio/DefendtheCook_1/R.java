package com.Cyvilio.DefendtheCook_1;

public final class R {
	public static final class attr {
	}

	public static final class drawable {
		public static final int icon = 0x7f020000;
	}

	public static final class id {
		public static final int notification_pb_download = 0x7f050004;
		public static final int notification_txt_cancel = 0x7f050002;
		public static final int notification_txt_hint = 0x7f050001;
		public static final int notification_txt_name = 0x7f050000;
		public static final int notification_txt_ratio = 0x7f050003;
	}

	public static final class layout {
		public static final int downloadnotification = 0x7f030000;
	}

	public static final class string {
		public static final int alert_no_sdcard = 0x7f04000a;
		public static final int app_name = 0x7f040000;
		public static final int cancel = 0x7f040003;
		public static final int click_to_cancel_download = 0x7f040006;
		public static final int click_to_install = 0x7f040007;
		public static final int confirm = 0x7f040002;
		public static final int download_fail = 0x7f040008;
		public static final int download_service_label = 0x7f04000b;
		public static final int downloading = 0x7f040005;
		public static final int sd_abnormal_warning = 0x7f040001;
		public static final int start_update = 0x7f040009;
		public static final int update_confirm = 0x7f040004;
		public static final int version_detecting = 0x7f04000d;
		public static final int waiting = 0x7f04000c;
	}
}
