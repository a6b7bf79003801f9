package com.tencent.sunnyranch;

public final class R {
    public static final class anim {
        public static final int fade=0x7f040000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int account_down=0x7f020000;
        public static final int account_list_bg=0x7f020001;
        public static final int account_nor=0x7f020002;
        public static final int btn_check=0x7f020003;
        public static final int btn_check_off=0x7f020004;
        public static final int btn_check_off_disable=0x7f020005;
        public static final int btn_check_on=0x7f020006;
        public static final int btn_check_on_disable=0x7f020007;
        public static final int cancel_btn=0x7f020008;
        public static final int divider=0x7f020009;
        public static final int edit_bg_disable=0x7f02000a;
        public static final int edit_down_bg=0x7f02000b;
        public static final int edit_down_bg_enable=0x7f02000c;
        public static final int edit_up_bg=0x7f02000d;
        public static final int edit_up_bg_enable=0x7f02000e;
        public static final int ic_mp_sd_card=0x7f02000f;
        public static final int icon=0x7f020010;
        public static final int login_account_btn=0x7f020011;
        public static final int login_tips_bg=0x7f020012;
        public static final int more_account_dialog_bg=0x7f020013;
        public static final int splash_bg=0x7f020014;
        public static final int verify_bg=0x7f020015;
        public static final int verify_cancel=0x7f020016;
        public static final int verify_cancel_nor=0x7f020017;
        public static final int verify_cancel_pressed=0x7f020018;
        public static final int verify_ok=0x7f020019;
        public static final int verify_ok_nor=0x7f02001a;
        public static final int verify_ok_pressed=0x7f02001b;
    }
    public static final class id {
        public static final int Button01=0x7f080010;
        public static final int CheckBox01=0x7f080009;
        public static final int CheckBox02=0x7f08000a;
        public static final int CheckBox03=0x7f08000b;
        public static final int EditText01=0x7f080018;
        public static final int EditTips01=0x7f08000c;
        public static final int EditTips02=0x7f08000d;
        public static final int EditVerifyCode=0x7f080016;
        public static final int ImageButton01=0x7f080007;
        public static final int ImageView01=0x7f080011;
        public static final int LinearLayout02=0x7f080005;
        public static final int ListView01=0x7f080002;
        public static final int Relative01=0x7f080004;
        public static final int ScrollView01=0x7f080003;
        public static final int VerifyBackground=0x7f080013;
        public static final int VerifyCacel=0x7f080014;
        public static final int VerifyCodeLayout=0x7f080012;
        public static final int VerifyConfirm=0x7f080017;
        public static final int VerifyImage=0x7f080015;
        public static final int cancel=0x7f080001;
        public static final int login_edit_pas=0x7f080008;
        public static final int login_edit_uin=0x7f080006;
        public static final int sd_icon=0x7f08000e;
        public static final int sd_message=0x7f08000f;
        public static final int text=0x7f080000;
    }
    public static final class layout {
        public static final int list_item_icon_text=0x7f030000;
        public static final int list_save_view=0x7f030001;
        public static final int login=0x7f030002;
        public static final int sd_error=0x7f030003;
        public static final int splash=0x7f030004;
        public static final int verify_code=0x7f030005;
        public static final int write_liuyan=0x7f030006;
    }
    public static final class raw {
        public static final int balloon_break=0x7f050000;
        public static final int clean=0x7f050001;
        public static final int eat=0x7f050002;
        public static final int music_bg=0x7f050003;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int auto_login=0x7f060004;
        public static final int cancel=0x7f060008;
        public static final int delete_account_title=0x7f06000a;
        public static final int empty_error_tips=0x7f060016;
        public static final int exit=0x7f060009;
        public static final int liuyan_edit_hint=0x7f060019;
        public static final int login_pas=0x7f060002;
        public static final int login_uin=0x7f060001;
        public static final int music_on=0x7f060005;
        public static final int notification_content=0x7f060013;
        public static final int notification_ticker=0x7f060011;
        public static final int notification_title=0x7f060012;
        public static final int ok=0x7f060007;
        public static final int pas_error_tips=0x7f060015;
        public static final int pas_hint=0x7f060018;
        public static final int qq_error_tips=0x7f060014;
        public static final int qq_hint=0x7f060017;
        public static final int save_pas=0x7f060003;
        public static final int sdcard_miss=0x7f06000b;
        public static final int sdcard_not_enough=0x7f06000c;
        public static final int verify_code=0x7f060006;
        public static final int verify_code_hint=0x7f06000e;
        public static final int verify_code_tips=0x7f06000f;
        public static final int verify_error_toast_tips=0x7f060010;
        public static final int writing_files=0x7f06000d;
    }
    public static final class style {
        public static final int checkbox_text=0x7f070004;
        public static final int login_text=0x7f070003;
        public static final int logining_msg=0x7f070005;
        public static final int textBlackSmall=0x7f070000;
        public static final int textLoading=0x7f070002;
        public static final int textWhiteSmall=0x7f070001;
    }
}
