package com.lanrirex.duallevel;

public final class R {
	public static final class attr { }
	public static final class dimen {
		public static final int activity_horizontal_margin=0x7f050000;
		public static final int activity_vertical_margin=0x7f050001;
	}
	public static final class style {
		public static final int AppBaseTheme=0x7f070000;
		public static final int AppTheme=0x7f070001;
	}
	public static final class id {
		public static final int action_settings=0x7f090001;
		public static final int layout_main=0x7f090000;
	}

	public static final class string {
		public static final int action_settings=0x7f060001;
		public static final int admob_id=0x7f060006;
		public static final int app_name=0x7f060000;
		public static final int dialog_cancel=0x7f060008;
		public static final int dialog_ok=0x7f060007;
		public static final int error_receive_ad=0x7f060004;
		public static final int hello_world=0x7f060002;
		public static final int message_no_sensor=0x7f060009;
		public static final int rotationMatrixGenFailureMessage=0x7f060003;
		public static final int success_receive_ad=0x7f060005;
	}
	public static final class drawable {
		public static final int alert_dialog_icon=0x7f020000;
		public static final int ic_launcher=0x7f020001;
	}
	public static final class layout {
		public static final int activity_main=0x7f030000;
	}
	public static final class menu {
		public static final int main=0x7f080000;
	}
	public static final class raw {
		public static final int background=0x7f040000;
		public static final int ball_x=0x7f040001;
		public static final int ball_y=0x7f040002;
		public static final int button_calibrate_off=0x7f040003;
		public static final int button_calibrate_on=0x7f040004;
		public static final int button_hold_off=0x7f040005;
		public static final int button_hold_on=0x7f040006;
		public static final int button_reset_off=0x7f040007;
		public static final int button_reset_on=0x7f040008;
	}


}
