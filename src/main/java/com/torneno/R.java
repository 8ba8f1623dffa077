package com.torneno;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int about=0x7f020000;
        public static final int auto=0x7f020001;
        public static final int b_back=0x7f020002;
        public static final int beijing=0x7f020003;
        public static final int bg_classical=0x7f020004;
        public static final int bg_init=0x7f020005;
        public static final int bg_night=0x7f020006;
        public static final int button_back_normal=0x7f020007;
        public static final int button_back_pressed=0x7f020008;
        public static final int cata_bg=0x7f020009;
        public static final int catalogbg=0x7f02000a;
        public static final int chapter_list_bg=0x7f02000b;
        public static final int chapter_normal=0x7f02000c;
        public static final int chapter_pressed=0x7f02000d;
        public static final int chapterback_menu=0x7f02000e;
        public static final int chapternext_menu=0x7f02000f;
        public static final int fengmian=0x7f020010;
        public static final int ic_launcher=0x7f020011;
        public static final int itembg=0x7f020012;
        public static final int itembg_def=0x7f020013;
        public static final int itembg_selected=0x7f020014;
        public static final int jump=0x7f020015;
        public static final int logo=0x7f020016;
        public static final int mark_head=0x7f020017;
        public static final int mark_head_bg=0x7f020018;
        public static final int mark_list_bg=0x7f020019;
        public static final int mark_menu=0x7f02001a;
        public static final int mark_normal=0x7f02001b;
        public static final int mark_pressed=0x7f02001c;
        public static final int mark_style_img=0x7f02001d;
        public static final int markadd_menu=0x7f02001e;
        public static final int markdelete_menu=0x7f02001f;
        public static final int markopen_menu=0x7f020020;
        public static final int notification=0x7f020021;
        public static final int paper=0x7f020022;
        public static final int play=0x7f020023;
        public static final int set_menu=0x7f020024;
        public static final int titlebg=0x7f020025;
        public static final int titletop=0x7f020026;
    }
    public static final class id {
        public static final int BAR_PROGRESS=0x7f08000f;
        public static final int BTN_BEG=0x7f08000d;
        public static final int BTN_DISCARD=0x7f080011;
        public static final int BTN_END=0x7f080010;
        public static final int BTN_MID=0x7f08000e;
        public static final int BTN_OK=0x7f080012;
        public static final int BTN_SET_DISCARD=0x7f080026;
        public static final int BTN_SET_OK=0x7f080027;
        public static final int BTN_STYLE1=0x7f080022;
        public static final int BTN_STYLE2=0x7f080023;
        public static final int BTN_STYLE3=0x7f080024;
        public static final int BTN_STYLE4=0x7f080025;
        public static final int CH_ABOUT=0x7f080029;
        public static final int CH_MARKLIST=0x7f080028;
        public static final int MARK_CLEAR=0x7f08002a;
        public static final int MI_AUTO=0x7f08002b;
        public static final int MI_CHAPBACK=0x7f08002c;
        public static final int MI_CHAPNEXT=0x7f08002d;
        public static final int MI_JUMP=0x7f08002e;
        public static final int MI_SAVEMARK=0x7f080030;
        public static final int MI_SETSKIN=0x7f08002f;
        public static final int MainLl=0x7f080003;
        public static final int RGP_SEL=0x7f08000c;
        public static final int RGP_SET=0x7f080021;
        public static final int biaoti=0x7f080014;
        public static final int cata_layout=0x7f080016;
        public static final int img=0x7f080013;
        public static final int j_ScrollView=0x7f080008;
        public static final int listview=0x7f08000a;
        public static final int mark_imgview=0x7f080018;
        public static final int mark_listview=0x7f08001b;
        public static final int mark_ll=0x7f08001a;
        public static final int mark_rela_layout=0x7f08001d;
        public static final int mark_style_imgview=0x7f08001f;
        public static final int mark_title_ll=0x7f080017;
        public static final int mark_txtview=0x7f080019;
        public static final int mark_txtview_title=0x7f080020;
        public static final int markll02=0x7f08001e;
        public static final int relativelayout_beijing=0x7f080000;
        public static final int relativelayout_main=0x7f080015;
        public static final int title_button_back=0x7f080005;
        public static final int title_name=0x7f080006;
        public static final int top=0x7f080004;
        public static final int tv_readprogress=0x7f080007;
        public static final int webview=0x7f080009;
        public static final int webview_buy=0x7f080002;
        public static final int webview_main=0x7f080001;
        public static final int webview_taobaoke=0x7f08000b;
        public static final int widgetmark=0x7f08001c;
    }
    public static final class layout {
        public static final int about_view=0x7f030000;
        public static final int beijing=0x7f030001;
        public static final int buy=0x7f030002;
        public static final int des=0x7f030003;
        public static final int index=0x7f030004;
        public static final int jump_view=0x7f030005;
        public static final int listitem=0x7f030006;
        public static final int main=0x7f030007;
        public static final int mark=0x7f030008;
        public static final int mark_style=0x7f030009;
        public static final int setmodel_view=0x7f03000a;
    }
    public static final class menu {
        public static final int chapter_menu=0x7f070000;
        public static final int mark_menu=0x7f070001;
        public static final int options_menu=0x7f070002;
    }
    public static final class raw {
        public static final int elderen=0x7f040000;
    }
    public static final class string {
        public static final int app_name=0x7f050004;
        public static final int authorname=0x7f05001d;
			/**
			 * 渠道名称
			 */
		public static final int channelId=0x7f050019;
		public static final int def_ault=0x7f05001c;
        public static final int detail=0x7f050007;
			/**
			 * 设置阅读进度
			 */
		public static final int et_readProgress=0x7f050013;
        public static final int hello_world=0x7f050005;
        public static final int menu_chapterback=0x7f05000c;
        public static final int menu_chapternext=0x7f05000d;
			/**
			 * 清空书签
			 */
		public static final int menu_cleanmark=0x7f050012;
        public static final int menu_helpabout=0x7f05000b;
        public static final int menu_openmark=0x7f05000a;
        public static final int menu_readauto=0x7f05000e;
			/**
			 *设置阅读背景风格
			 */
		public static final int menu_readbackgroundstyle=0x7f050010;
		public static final int menu_readjump=0x7f05000f;
			/**
			 *保存书签
			 */
		public static final int menu_savemark=0x7f050011;
        public static final int menu_settings=0x7f050006;
        public static final int mtitle=0x7f050009;
			/**
			 * 阅读风格
			 */
		public static final int readstyle_1=0x7f050000;
        public static final int readstyle_2=0x7f050001;
        public static final int readstyle_3=0x7f050002;
        public static final int readstyle_4=0x7f050003;
			/**
			 * 设置末页
			 */
		public static final int setreadend=0x7f050015;
			/**
			 * 设置首页
			 */
		public static final int setreadtop=0x7f050014;
        public static final int switchurl=0x7f05001b;
        
        public static final int title=0x7f050008;
			/**
			 * 推荐用户ID
			 */
		public static final int tjurl=0x7f05001a;
			/**
			 * 第三方统计ID
			 */
		public static final int wanpuId=0x7f050016;
			/**
			 * 第三方统计ID
			 */
		public static final int wanpu_PID=0x7f050017;
			/**
			 * 快果channel（首次安装位置）
			 */
		public static final int kuguoId=0x7f050018;
    }
    public static final class style {
        /**
		 * Base application theme.
         */
        public static final int AppBaseTheme=0x7f060000;
        /**
		  Application theme.
         */
        public static final int AppTheme=0x7f060001;
    }
}
