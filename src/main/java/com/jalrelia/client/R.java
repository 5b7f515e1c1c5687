package com.jalrelia.client;

public final class R {
    public static final class anim {
        public static final int fade = 0x7f040000;
        public static final int hold = 0x7f040001;
        public static final int push_left_in = 0x7f040002;
        public static final int push_left_out = 0x7f040003;
        public static final int push_up_in = 0x7f040004;
        public static final int push_up_out = 0x7f040005;
        public static final int slide_in_from_bottom = 0x7f040006;
        public static final int slide_in_from_top = 0x7f040007;
        public static final int slide_left = 0x7f040008;
        public static final int slide_out_to_bottom = 0x7f040009;
        public static final int slide_out_to_top = 0x7f04000a;
        public static final int slide_right = 0x7f04000b;
        public static final int slide_top_to_bottom = 0x7f04000c;
    }
    public static final class attr {
        public static final int ptrAdapterViewBackground = 0x7f010010;
        public static final int ptrAnimationStyle = 0x7f01000c;
        public static final int ptrDrawable = 0x7f010006;
        public static final int ptrDrawableBottom = 0x7f010012;
        public static final int ptrDrawableEnd = 0x7f010008;
        public static final int ptrDrawableStart = 0x7f010007;
        public static final int ptrDrawableTop = 0x7f010011;
        public static final int ptrHeaderBackground = 0x7f010001;
        public static final int ptrHeaderSubTextColor = 0x7f010003;
        public static final int ptrHeaderTextAppearance = 0x7f01000a;
        public static final int ptrHeaderTextColor = 0x7f010002;
        public static final int ptrListViewExtrasEnabled = 0x7f01000e;
        public static final int ptrMode = 0x7f010004;
        public static final int ptrOverScroll = 0x7f010009;
        public static final int ptrRefreshableViewBackground = 0x7f010000;
        public static final int ptrRotateDrawableWhilePulling = 0x7f01000f;
        public static final int ptrScrollingWhileRefreshingEnabled = 0x7f01000d;
        public static final int ptrShowIndicator = 0x7f010005;
        public static final int ptrSubHeaderTextAppearance = 0x7f01000b;
    }
    public static final class color {
        public static final int list_item_touch = 0x7f080001;
        public static final int transparent = 0x7f080000;
    }
    public static final class dimen {
        public static final int header_footer_left_right_padding = 0x7f060003;
        public static final int header_footer_top_bottom_padding = 0x7f060004;
        public static final int indicator_corner_radius = 0x7f060001;
        public static final int indicator_internal_padding = 0x7f060002;
        public static final int indicator_right_padding = 0x7f060000;
    }
    public static final class drawable {
        public static final int about = 0x7f020000;
        public static final int add_channel = 0x7f020001;
        public static final int add_channel_h = 0x7f020002;
        public static final int add_comment = 0x7f020003;
        public static final int add_comment_bgd = 0x7f020004;
        public static final int add_icon = 0x7f020005;
        public static final int add_keyword = 0x7f020006;
        public static final int allselect_off = 0x7f020007;
        public static final int allselect_on = 0x7f020008;
        public static final int arrow = 0x7f020009;
        public static final int at = 0x7f02000a;
        public static final int bind_switch = 0x7f02000b;
        public static final int bind_weibo = 0x7f02000c;
        public static final int bottom_back = 0x7f02000d;
        public static final int bottom_back_h = 0x7f02000e;
        public static final int bottom_bar = 0x7f02000f;
        public static final int btn_add = 0x7f020010;
        public static final int btn_bind = 0x7f020011;
        public static final int btn_bind_h = 0x7f020012;
        public static final int btn_black = 0x7f020013;
        public static final int btn_black_h = 0x7f020014;
        public static final int btn_blue = 0x7f020015;
        public static final int btn_blue_h = 0x7f020016;
        public static final int btn_cancel_add = 0x7f020017;
        public static final int channel_add_cell = 0x7f020018;
        public static final int channel_added_mark = 0x7f020019;
        public static final int channel_layer = 0x7f02001a;
        public static final int comment = 0x7f02001b;
        public static final int comment_white = 0x7f02001c;
        public static final int content_list_image = 0x7f02001d;
        public static final int content_list_image_h = 0x7f02001e;
        public static final int content_list_news = 0x7f02001f;
        public static final int content_list_news_h = 0x7f020020;
        public static final int content_list_weibo = 0x7f020021;
        public static final int content_list_weibo_h = 0x7f020022;
        public static final int cooperator_icon = 0x7f020023;
        public static final int default_ptr_flip = 0x7f020024;
        public static final int default_ptr_rotate = 0x7f020025;
        public static final int delete_channel = 0x7f020026;
        public static final int edit = 0x7f020027;
        public static final int email_bgd = 0x7f020028;
        public static final int emotion = 0x7f020029;
        public static final int favorite = 0x7f02002a;
        public static final int favorite_h = 0x7f02002b;
        public static final int feedback_bg = 0x7f02002c;
        public static final int feedback_mail_bg = 0x7f02002d;
        public static final int font_more = 0x7f02002e;
        public static final int hipu = 0x7f02002f;
        public static final int hipu_h = 0x7f020030;
        public static final int hipu_logo = 0x7f020031;
        public static final int hipu_push = 0x7f020032;
        public static final int home_bar = 0x7f020033;
        public static final int home_bar_on = 0x7f020034;
        public static final int hotword_blue = 0x7f020035;
        public static final int hotword_blue_h = 0x7f020036;
        public static final int hotword_yellow = 0x7f020037;
        public static final int hotword_yellow_h = 0x7f020038;
        public static final int hp_logo = 0x7f020039;
        public static final int ic_launcher = 0x7f02003a;
        public static final int image_bg = 0x7f02003b;
        public static final int indicator_arrow = 0x7f02003c;
        public static final int indicator_bg_bottom = 0x7f02003d;
        public static final int indicator_bg_top = 0x7f02003e;
        public static final int introduce1 = 0x7f02003f;
        public static final int introduce2 = 0x7f020040;
        public static final int introduce3 = 0x7f020041;
        public static final int keyword_bgd = 0x7f020042;
        public static final int keyword_bgd_h = 0x7f020043;
        public static final int keyword_off = 0x7f020044;
        public static final int keyword_on = 0x7f020045;
        public static final int like = 0x7f020046;
        public static final int like_on = 0x7f020047;
        public static final int list_divider = 0x7f020048;
        public static final int list_feedback_layer = 0x7f020049;
        public static final int login_bgd = 0x7f02004a;
        public static final int login_mail = 0x7f02004b;
        public static final int login_pwd = 0x7f02004c;
        public static final int more_channel = 0x7f02004d;
        public static final int more_channel_h = 0x7f02004e;
        public static final int news_comment = 0x7f02004f;
        public static final int news_comment_h = 0x7f020050;
        public static final int news_delete = 0x7f020051;
        public static final int news_delete_h = 0x7f020052;
        public static final int news_keyword_tag = 0x7f020053;
        public static final int news_like = 0x7f020054;
        public static final int news_like_h = 0x7f020055;
        public static final int news_list_delete = 0x7f020056;
        public static final int news_list_delete_h = 0x7f020057;
        public static final int news_list_like = 0x7f020058;
        public static final int news_list_like_h = 0x7f020059;
        public static final int news_thumbnail_border = 0x7f02005a;
        public static final int nickname_edit_flag = 0x7f02005b;
        public static final int passwd_bgd = 0x7f02005c;
        public static final int pioneer = 0x7f02005d;
        public static final int placeholder_320x180 = 0x7f02005e;
        public static final int placeholder_640x360 = 0x7f02005f;
        public static final int placeholder_68x68 = 0x7f020060;
        public static final int placeholder_90x78 = 0x7f020061;
        public static final int placeholder_loading = 0x7f020062;
        public static final int qa_artists = 0x7f020063;
        public static final int qa_btn = 0x7f020064;
        public static final int qa_btn_h = 0x7f020065;
        public static final int qa_civil_servants = 0x7f020066;
        public static final int qa_default = 0x7f020067;
        public static final int qa_digital_complex = 0x7f020068;
        public static final int qa_fashion = 0x7f020069;
        public static final int qa_female = 0x7f02006a;
        public static final int qa_film = 0x7f02006b;
        public static final int qa_food = 0x7f02006c;
        public static final int qa_groupies = 0x7f02006d;
        public static final int qa_health = 0x7f02006e;
        public static final int qa_it = 0x7f02006f;
        public static final int qa_keyword_bg = 0x7f020070;
        public static final int qa_keyword_bg_on = 0x7f020071;
        public static final int qa_lohas = 0x7f020072;
        public static final int qa_male = 0x7f020073;
        public static final int qa_media_people = 0x7f020074;
        public static final int qa_military = 0x7f020075;
        public static final int qa_moonlight_clan = 0x7f020076;
        public static final int qa_music = 0x7f020077;
        public static final int qa_newuser_logo = 0x7f020078;
        public static final int qa_office = 0x7f020079;
        public static final int qa_or = 0x7f02007a;
        public static final int qa_pioneer = 0x7f02007b;
        public static final int qa_sport = 0x7f02007c;
        public static final int qa_student = 0x7f02007d;
        public static final int qa_travel = 0x7f02007e;
        public static final int refresh = 0x7f02007f;
        public static final int refresh_h = 0x7f020080;
        public static final int register_guide = 0x7f020081;
        public static final int related_news = 0x7f020082;
        public static final int screen_bg = 0x7f020083;
        public static final int screen_bg_small = 0x7f020084;
        public static final int search_bg = 0x7f020085;
        public static final int search_icon = 0x7f020086;
        public static final int selector_add_channel_bgd = 0x7f020087;
        public static final int selector_bottom_back_button = 0x7f020088;
        public static final int selector_btn_answer_bgd = 0x7f020089;
        public static final int selector_btn_bind = 0x7f02008a;
        public static final int selector_btn_black_bgd = 0x7f02008b;
        public static final int selector_btn_blue_bgd = 0x7f02008c;
        public static final int selector_btn_hipu = 0x7f02008d;
        public static final int selector_favorite_button = 0x7f02008e;
        public static final int selector_hotword_blue_bgd = 0x7f02008f;
        public static final int selector_hotword_yellow_bgd = 0x7f020090;
        public static final int selector_keyword_background = 0x7f020091;
        public static final int selector_keyword_icon = 0x7f020092;
        public static final int selector_list_item_bgd = 0x7f020093;
        public static final int selector_list_news_delete = 0x7f020094;
        public static final int selector_list_news_dislike = 0x7f020095;
        public static final int selector_list_news_like = 0x7f020096;
        public static final int selector_more_channel_btn = 0x7f020097;
        public static final int selector_news_comment_button = 0x7f020098;
        public static final int selector_news_delete = 0x7f020099;
        public static final int selector_news_dislike = 0x7f02009a;
        public static final int selector_news_like = 0x7f02009b;
        public static final int selector_refresh_button = 0x7f02009c;
        public static final int selector_settings_button = 0x7f02009d;
        public static final int selector_share_button = 0x7f02009e;
        public static final int selector_slide_back_btn = 0x7f02009f;
        public static final int selector_slide_save_btn = 0x7f0200a0;
        public static final int selector_slide_share_btn = 0x7f0200a1;
        public static final int setting_about = 0x7f0200a2;
        public static final int setting_account = 0x7f0200a3;
        public static final int setting_cache = 0x7f0200a4;
        public static final int setting_download = 0x7f0200a5;
        public static final int setting_favorite = 0x7f0200a6;
        public static final int setting_feedback = 0x7f0200a7;
        public static final int setting_font = 0x7f0200a8;
        public static final int setting_like = 0x7f0200a9;
        public static final int setting_night_mode = 0x7f0200aa;
        public static final int setting_offline = 0x7f0200ab;
        public static final int setting_update = 0x7f0200ac;
        public static final int settings_image = 0x7f0200ad;
        public static final int settings_push = 0x7f0200ae;
        public static final int share = 0x7f0200af;
        public static final int share_h = 0x7f0200b0;
        public static final int show_pwd = 0x7f0200b1;
        public static final int show_pwd_on = 0x7f0200b2;
        public static final int signoff = 0x7f0200b3;
        public static final int slide_back = 0x7f0200b4;
        public static final int slide_back_h = 0x7f0200b5;
        public static final int slide_bottom_bar = 0x7f0200b6;
        public static final int slide_save = 0x7f0200b7;
        public static final int slide_save_h = 0x7f0200b8;
        public static final int slide_share = 0x7f0200b9;
        public static final int slide_share_h = 0x7f0200ba;
        public static final int small_picture_bg = 0x7f0200bb;
        public static final int splitter = 0x7f0200bc;
        public static final int start_channel_cover_h = 0x7f0200bd;
        public static final int sync_off = 0x7f0200be;
        public static final int sync_on = 0x7f0200bf;
        public static final int tab_channels = 0x7f0200c0;
        public static final int tab_channels_h = 0x7f0200c1;
        public static final int tab_popular = 0x7f0200c2;
        public static final int tab_popular_h = 0x7f0200c3;
        public static final int tab_settings = 0x7f0200c4;
        public static final int tab_settings_h = 0x7f0200c5;
        public static final int tag_topic = 0x7f0200c6;
        public static final int top_bar = 0x7f0200c7;
        public static final int topbar_shadow = 0x7f0200c8;
        public static final int topic_bg = 0x7f0200c9;
        public static final int topic_layer_bg = 0x7f0200ca;
        public static final int topic_news_dot = 0x7f0200cb;
        public static final int user_guide_1 = 0x7f0200cc;
        public static final int user_guide_2 = 0x7f0200cd;
        public static final int user_guide_3 = 0x7f0200ce;
        public static final int user_guide_bg = 0x7f0200cf;
        public static final int wandoujia = 0x7f0200d0;
        public static final int weibo_friends_default_avatar = 0x7f0200d1;
        public static final int weibo_friends_listitem = 0x7f0200d2;
        public static final int weibo_friends_listitem_pressed = 0x7f0200d3;
        public static final int weibo_friends_listitem_simple = 0x7f0200d4;
        public static final int weibo_news_comment = 0x7f0200d5;
        public static final int welcome = 0x7f0200d6;
    }
    public static final class id {
        public static final int about = 0x7f0500c7;
        public static final int account_setting = 0x7f0500b1;
        public static final int accout_section = 0x7f0500ad;
        public static final int add_new_channel = 0x7f0500de;
        public static final int api_test_name = 0x7f0500d1;
        public static final int api_test_response = 0x7f0500d3;
        public static final int api_test_result = 0x7f0500d2;
        public static final int appIcon = 0x7f0500c9;
        public static final int appName = 0x7f0500ca;
        public static final int assist_function_container = 0x7f0500cc;
        public static final int backbutton = 0x7f0500d9;
        public static final int background_image = 0x7f0500db;
        public static final int bindWeibo = 0x7f0500b4;
        public static final int both = 0x7f050003;
        public static final int bottom_bar = 0x7f0500cd;
        public static final int btnAddto = 0x7f050052;
        public static final int btnAll = 0x7f050084;
        public static final int btnBack = 0x7f050033;
        public static final int btnBindWeibo = 0x7f05001b;
        public static final int btnBook = 0x7f050027;
        public static final int btnCancel = 0x7f05004e;
        public static final int btnCheckChannel = 0x7f050089;
        public static final int btnChoose = 0x7f050083;
        public static final int btnControl = 0x7f05008a;
        public static final int btnCreate = 0x7f050053;
        public static final int btnDone = 0x7f050040;
        public static final int btnEdit = 0x7f050032;
        public static final int btnFontSize = 0x7f0500bd;
        public static final int btnHeaderLeft = 0x7f050054;
        public static final int btnHeaderRight = 0x7f050056;
        public static final int btnLoadImage = 0x7f0500bf;
        public static final int btnLogin = 0x7f050064;
        public static final int btnNext = 0x7f0500e0;
        public static final int btnRefresh = 0x7f0500f9;
        public static final int btnRegister = 0x7f050099;
        public static final int btnSave = 0x7f0500cf;
        public static final int btnSend = 0x7f05002c;
        public static final int btnShare = 0x7f0500ce;
        public static final int btnSkip = 0x7f0500eb;
        public static final int btnStart = 0x7f0500ef;
        public static final int btn_add_people = 0x7f05002f;
        public static final int btn_back = 0x7f05005c;
        public static final int btn_login = 0x7f0500af;
        public static final int btn_register = 0x7f0500b0;
        public static final int button1 = 0x7f05000d;
        public static final int button_back = 0x7f050045;
        public static final int button_book = 0x7f050046;
        public static final int button_delete = 0x7f050080;
        public static final int button_edit = 0x7f050047;
        public static final int button_forward = 0x7f050081;
        public static final int button_info = 0x7f050042;
        public static final int button_like = 0x7f05007f;
        public static final int button_recommend = 0x7f0500df;
        public static final int button_refresh = 0x7f050048;
        public static final int button_weibo = 0x7f050043;
        public static final int cache_size = 0x7f0500b9;
        public static final int cancel = 0x7f050029;
        public static final int channelTitle = 0x7f050094;
        public static final int channel_header = 0x7f050079;
        public static final int channel_icon = 0x7f050093;
        public static final int channel_name = 0x7f0500dc;
        public static final int channel_news_normal_item = 0x7f050065;
        public static final int channel_tip = 0x7f0500e1;
        public static final int channel_title = 0x7f050041;
        public static final int channels = 0x7f050059;
        public static final int check_update_arrow = 0x7f0500c5;
        public static final int check_update_progress = 0x7f0500c6;
        public static final int chxPasswd = 0x7f050098;
        public static final int clear_cache = 0x7f0500b8;
        public static final int clear_cache_container = 0x7f0500b7;
        public static final int clear_progress_bar = 0x7f0500ba;
        public static final int comment = 0x7f050074;
        public static final int comment_count = 0x7f0500fd;
        public static final int container = 0x7f050034;
        public static final int delete_icon = 0x7f0500dd;
        public static final int disabled = 0x7f050000;
        public static final int dislike_option_1 = 0x7f050049;
        public static final int dislike_option_2 = 0x7f05004a;
        public static final int dislike_option_3 = 0x7f05004b;
        public static final int dislike_option_4 = 0x7f05004c;
        public static final int doc_content_container = 0x7f050078;
        public static final int done = 0x7f05002a;
        public static final int edtChannelName = 0x7f05003e;
        public static final int edtComment = 0x7f05002d;
        public static final int edtKeyword = 0x7f0500ab;
        public static final int email = 0x7f050050;
        public static final int error = 0x7f050101;
        public static final int error_info = 0x7f050097;
        public static final int favorites = 0x7f0500b2;
        public static final int feedback = 0x7f05004f;
        public static final int fl_inner = 0x7f05008c;
        public static final int flip = 0x7f050008;
        public static final int footer = 0x7f0500d8;
        public static final int forget_password = 0x7f050063;
        public static final int fragment_container = 0x7f050044;
        public static final int friend_avatar = 0x7f0500f7;
        public static final int friend_item_container = 0x7f0500f6;
        public static final int genderQuestions = 0x7f0500e8;
        public static final int gridView1 = 0x7f0500cb;
        public static final int grid_channels = 0x7f0500da;
        public static final int gridview = 0x7f050009;
        public static final int guess_title = 0x7f05001c;
        public static final int header = 0x7f05000c;
        public static final int horizontalScrollView1 = 0x7f050091;
        public static final int hotword = 0x7f05005b;
        public static final int hotwords = 0x7f05008b;
        public static final int image = 0x7f050026;
        public static final int imageView = 0x7f050014;
        public static final int imageView1 = 0x7f0500ee;
        public static final int image_setting = 0x7f0500be;
        public static final int imgBookedFlag = 0x7f050028;
        public static final int imgChannelIcon = 0x7f05007a;
        public static final int imgIcon = 0x7f0500a0;
        public static final int imgItemIcon1 = 0x7f0500e3;
        public static final int imgItemIcon2 = 0x7f0500e6;
        public static final int imgPos = 0x7f0500f1;
        public static final int keyword_left = 0x7f05003a;
        public static final int keyword_right = 0x7f05003d;
        public static final int keywords = 0x7f050016;
        public static final int layout = 0x7f050031;
        public static final int like = 0x7f050075;
        public static final int list = 0x7f050018;
        public static final int listSearch = 0x7f0500ac;
        public static final int listView1 = 0x7f05006f;
        public static final int listview = 0x7f05002b;
        public static final int loadingAnimation = 0x7f05005d;
        public static final int loadingFailed = 0x7f0500f4;
        public static final int loading_progress = 0x7f050076;
        public static final int login = 0x7f050062;
        public static final int login_form = 0x7f050060;
        public static final int mailbox = 0x7f050012;
        public static final int manualOnly = 0x7f050004;
        public static final int menu_forgot_password = 0x7f050102;
        public static final int news_comment_count = 0x7f05006a;
        public static final int news_image = 0x7f05006c;
        public static final int news_like_count = 0x7f05006b;
        public static final int news_source = 0x7f050068;
        public static final int news_time = 0x7f050069;
        public static final int news_title = 0x7f050066;
        public static final int news_topic_icon = 0x7f050067;
        public static final int news_topic_item = 0x7f050070;
        public static final int nickname = 0x7f050011;
        public static final int nightMode = 0x7f0500c2;
        public static final int no_account_container = 0x7f0500ae;
        public static final int no_favorite_promt = 0x7f05004d;
        public static final int no_more_words = 0x7f050038;
        public static final int offline_download = 0x7f0500bb;
        public static final int offline_section = 0x7f0500b6;
        public static final int password = 0x7f050061;
        public static final int popular = 0x7f050058;
        public static final int popular_channels_list = 0x7f050024;
        public static final int popular_container = 0x7f050025;
        public static final int popular_progress = 0x7f050023;
        public static final int popular_title = 0x7f050021;
        public static final int progress = 0x7f050019;
        public static final int progress1 = 0x7f0500d0;
        public static final int progressBar1 = 0x7f05005e;
        public static final int progressbar = 0x7f05002e;
        public static final int pullDownFromTop = 0x7f050005;
        public static final int pullFromEnd = 0x7f050002;
        public static final int pullFromStart = 0x7f050001;
        public static final int pullUpFromBottom = 0x7f050006;
        public static final int pull_to_refresh_image = 0x7f05008d;
        public static final int pull_to_refresh_progress = 0x7f05008e;
        public static final int pull_to_refresh_sub_text = 0x7f050090;
        public static final int pull_to_refresh_text = 0x7f05008f;
        public static final int pushNotify = 0x7f0500c0;
        public static final int questionLeft = 0x7f0500e2;
        public static final int questionRight = 0x7f0500e5;
        public static final int questionsContainer = 0x7f0500e9;
        public static final int recommend_channel_1 = 0x7f050092;
        public static final int recommend_channel_2 = 0x7f050095;
        public static final int recommend_channel_3 = 0x7f050096;
        public static final int recommend_channels_list = 0x7f05001f;
        public static final int recommend_container = 0x7f050020;
        public static final int recommend_progress = 0x7f05001e;
        public static final int recommends = 0x7f0500b3;
        public static final int relateChannelTitle = 0x7f05009b;
        public static final int relateNewsTitle = 0x7f0500a3;
        public static final int relate_channel1 = 0x7f05009c;
        public static final int relate_channel2 = 0x7f05009d;
        public static final int relate_channel3 = 0x7f05009e;
        public static final int relate_channels = 0x7f05009a;
        public static final int relate_news = 0x7f0500a2;
        public static final int relate_news1 = 0x7f0500a4;
        public static final int relate_news2 = 0x7f0500a5;
        public static final int relate_news3 = 0x7f0500a6;
        public static final int relate_news_item = 0x7f0500a7;
        public static final int relatedChannels = 0x7f05007d;
        public static final int relatedNews = 0x7f05007c;
        public static final int right_container = 0x7f05003b;
        public static final int rotate = 0x7f050007;
        public static final int scrollView = 0x7f050077;
        public static final int scrollview = 0x7f05000b;
        public static final int search = 0x7f050035;
        public static final int search_result_item = 0x7f05009f;
        public static final int search_section_title = 0x7f0500aa;
        public static final int seekCount = 0x7f050088;
        public static final int select_flag = 0x7f05003f;
        public static final int select_flag_left = 0x7f050039;
        public static final int select_flag_right = 0x7f05003c;
        public static final int selected = 0x7f050036;
        public static final int settings = 0x7f05005a;
        public static final int show_more = 0x7f050017;
        public static final int show_more_popular = 0x7f050022;
        public static final int show_more_recommend = 0x7f05001d;
        public static final int sideBar = 0x7f0500fb;
        public static final int test = 0x7f0500c8;
        public static final int test_task_count = 0x7f0500d5;
        public static final int test_task_result = 0x7f0500d4;
        public static final int textView1 = 0x7f050010;
        public static final int text_comment = 0x7f05007e;
        public static final int text_size_hint = 0x7f0500bc;
        public static final int time = 0x7f0500fe;
        public static final int title = 0x7f050015;
        public static final int toggleImage = 0x7f050086;
        public static final int toggleNightMode = 0x7f0500c3;
        public static final int togglePush = 0x7f0500c1;
        public static final int toggleWeibo = 0x7f0500b5;
        public static final int topicCover = 0x7f050071;
        public static final int topic_count_bgd = 0x7f050073;
        public static final int topic_list_normal_item = 0x7f0500d6;
        public static final int topic_list_topic_item = 0x7f0500d7;
        public static final int tvLetter = 0x7f0500fa;
        public static final int tv_catalog = 0x7f0500f5;
        public static final int tv_nick = 0x7f0500f8;
        public static final int txtChannelTitle = 0x7f05007b;
        public static final int txtComment = 0x7f0500f3;
        public static final int txtCountPerChannel = 0x7f050087;
        public static final int txtDeleteNews = 0x7f05006d;
        public static final int txtHeaderTitle = 0x7f050055;
        public static final int txtIncludeImage = 0x7f050085;
        public static final int txtItemTitle1 = 0x7f0500e4;
        public static final int txtItemTitle2 = 0x7f0500e7;
        public static final int txtLikeNews = 0x7f05006e;
        public static final int txtLoadingFailed = 0x7f0500ea;
        public static final int txtMail = 0x7f0500ec;
        public static final int txtProgress = 0x7f050082;
        public static final int txtPwd = 0x7f0500ed;
        public static final int txtSearch = 0x7f05001a;
        public static final int txtSignOff = 0x7f050013;
        public static final int txtSource = 0x7f0500a9;
        public static final int txtTime = 0x7f0500a8;
        public static final int txtTitle = 0x7f05005f;
        public static final int txtUser = 0x7f0500f2;
        public static final int txtWords = 0x7f0500a1;
        public static final int txt_left_count = 0x7f050030;
        public static final int txt_thanks = 0x7f050051;
        public static final int type_icon = 0x7f050072;
        public static final int unselected = 0x7f050037;
        public static final int update_check = 0x7f0500c4;
        public static final int url_link = 0x7f050100;
        public static final int username = 0x7f0500fc;
        public static final int version = 0x7f05000f;
        public static final int viewflipper = 0x7f0500f0;
        public static final int webView1 = 0x7f050057;
        public static final int webview = 0x7f05000a;
        public static final int weibo = 0x7f0500ff;
        public static final int welcome_image = 0x7f05000e;
    }
    public static final class layout {
        public static final int about_layout = 0x7f030000;
        public static final int account_detail_layout = 0x7f030001;
        public static final int add_channel_list_item = 0x7f030002;
        public static final int add_channels_row = 0x7f030003;
        public static final int add_channels_view_layout = 0x7f030004;
        public static final int add_more_channel_list_item = 0x7f030005;
        public static final int add_more_channel_list_layout = 0x7f030006;
        public static final int add_weibo_comment_layout = 0x7f030007;
        public static final int binding_weibo_layout = 0x7f030008;
        public static final int channel_edit_layout = 0x7f030009;
        public static final int channel_keyword_item = 0x7f03000a;
        public static final int channel_name_edit_layout = 0x7f03000b;
        public static final int channel_select_item = 0x7f03000c;
        public static final int channel_select_layout = 0x7f03000d;
        public static final int content_list_layout = 0x7f03000e;
        public static final int dislike_doc_option_layout = 0x7f03000f;
        public static final int favorite_list_layout = 0x7f030010;
        public static final int feedback_hipu_layout = 0x7f030011;
        public static final int focus_select_layout = 0x7f030012;
        public static final int header = 0x7f030013;
        public static final int hipu_web_view_layout = 0x7f030014;
        public static final int home_screen_layout = 0x7f030015;
        public static final int hot_words_item = 0x7f030016;
        public static final int hotword_layout = 0x7f030017;
        public static final int internal_report_layout = 0x7f030018;
        public static final int loading_animation = 0x7f030019;
        public static final int login_layout = 0x7f03001a;
        public static final int news_item_layout = 0x7f03001b;
        public static final int news_item_popup_window_layout = 0x7f03001c;
        public static final int news_list_fragment_layout = 0x7f03001d;
        public static final int news_topic_item = 0x7f03001e;
        public static final int news_view_layout = 0x7f03001f;
        public static final int offline_channel_item = 0x7f030020;
        public static final int offline_download_layout = 0x7f030021;
        public static final int popular_news_list_layout = 0x7f030022;
        public static final int pull_to_refresh_header_horizontal = 0x7f030023;
        public static final int pull_to_refresh_header_vertical = 0x7f030024;
        public static final int recommend_channel_in_newslist_item = 0x7f030025;
        public static final int recommend_channels_row = 0x7f030026;
        public static final int recommend_list_layout = 0x7f030027;
        public static final int register_layout = 0x7f030028;
        public static final int related_channel_container = 0x7f030029;
        public static final int related_channel_item = 0x7f03002a;
        public static final int related_news_container = 0x7f03002b;
        public static final int related_news_item = 0x7f03002c;
        public static final int search_match_item = 0x7f03002d;
        public static final int search_section_title = 0x7f03002e;
        public static final int search_view_layout = 0x7f03002f;
        public static final int settings_layout = 0x7f030030;
        public static final int share_app_item = 0x7f030031;
        public static final int share_app_picker_layout = 0x7f030032;
        public static final int single_slideview_layout = 0x7f030033;
        public static final int test_api_result_dialog = 0x7f030034;
        public static final int test_duplicate_download_layout = 0x7f030035;
        public static final int test_network_layout = 0x7f030036;
        public static final int test_task_layout = 0x7f030037;
        public static final int topic_list_news_item = 0x7f030038;
        public static final int topic_list_topic_item = 0x7f030039;
        public static final int topic_news_list_layout = 0x7f03003a;
        public static final int user_channel_gridview = 0x7f03003b;
        public static final int user_channel_list_item = 0x7f03003c;
        public static final int user_channel_list_item_add = 0x7f03003d;
        public static final int user_channel_list_layout = 0x7f03003e;
        public static final int user_guide_channel_select_layout = 0x7f03003f;
        public static final int user_guide_layout = 0x7f030040;
        public static final int user_guide_question_item = 0x7f030041;
        public static final int user_guide_question_layout = 0x7f030042;
        public static final int user_guide_register_layout = 0x7f030043;
        public static final int user_guide_slide_item = 0x7f030044;
        public static final int user_guide_slide_layout = 0x7f030045;
        public static final int weibo_comment_item = 0x7f030046;
        public static final int weibo_comment_list_layout = 0x7f030047;
        public static final int weibo_friends_list_item = 0x7f030048;
        public static final int weibo_friends_picker_layout = 0x7f030049;
        public static final int weibo_item = 0x7f03004a;
        public static final int weibo_list_layout = 0x7f03004b;
        public static final int weibo_list_layout_fragment = 0x7f03004c;
        public static final int welcome_layout = 0x7f03004d;
    }
    public static final class menu {
        public static final int activity_login = 0x7f0a0000;
    }
    public static final class string {
        public static final int about = 0x7f07006a;
        public static final int acc_mail = 0x7f0700cf;
        public static final int acc_pwd = 0x7f0700d0;
        public static final int account_description = 0x7f070057;
        public static final int account_section = 0x7f070053;
        public static final int account_setting = 0x7f07005a;
        public static final int add_comment = 0x7f0700a2;
        public static final int add_failed_and_wait = 0x7f0700cc;
        public static final int add_new_channel = 0x7f070091;
        public static final int add_to_channel = 0x7f070090;
        public static final int also_send_to_weibo = 0x7f0700a4;
        public static final int answer_two_question = 0x7f0700bc;
        public static final int app_info_section = 0x7f070055;
        public static final int app_name = 0x7f070008;
        public static final int app_recommendation = 0x7f070069;
        public static final int back = 0x7f07000c;
        public static final int begin_download_new_version = 0x7f070074;
        public static final int best_news = 0x7f070038;
        public static final int bind_to_weibo = 0x7f0700ca;
        public static final int bind_weibo = 0x7f070075;
        public static final int book = 0x7f070011;
        public static final int book_channel = 0x7f07003e;
        public static final int cancel = 0x7f07000a;
        public static final int cancel_edit = 0x7f070033;
        public static final int channel_edit_name = 0x7f070098;
        public static final int channel_header_info = 0x7f07003b;
        public static final int channel_header_picture = 0x7f07003d;
        public static final int channel_header_weibo = 0x7f07003c;
        public static final int channel_limitation = 0x7f070048;
        public static final int channel_name_empty = 0x7f070096;
        public static final int channel_name_hint = 0x7f070097;
        public static final int channel_name_too_long = 0x7f070099;
        public static final int channel_number_exceed = 0x7f070018;
        public static final int channel_recommendation = 0x7f070045;
        public static final int choose_channel_title = 0x7f0700c9;
        public static final int clear_cache = 0x7f070066;
        public static final int comments = 0x7f07009f;
        public static final int communication_error = 0x7f070014;
        public static final int confirm_channel_delete = 0x7f070037;
        public static final int content_setting = 0x7f07007b;
        public static final int count_per_channel = 0x7f0700e0;
        public static final int create_account = 0x7f0700ce;
        public static final int create_channel_failed = 0x7f070094;
        public static final int create_new_channel = 0x7f070035;
        public static final int days_ago = 0x7f07002a;
        public static final int delete_channel_dlg_title = 0x7f070036;
        public static final int dislike_ads = 0x7f0700d6;
        public static final int dislike_duplicate = 0x7f0700d8;
        public static final int dislike_format_error = 0x7f0700d7;
        public static final int dislike_no_interesting = 0x7f0700d5;
        public static final int dislike_title = 0x7f0700d4;
        public static final int display_more_channels = 0x7f070044;
        public static final int done = 0x7f070009;
        public static final int download_hipu_client = 0x7f070073;
        public static final int duplicated_channel_found = 0x7f070093;
        public static final int edit_channels = 0x7f070032;
        public static final int empty_comment = 0x7f0700a6;
        public static final int error_field_required = 0x7f0700b0;
        public static final int error_incorrect_password = 0x7f0700af;
        public static final int error_invalid_email = 0x7f0700ad;
        public static final int error_invalid_password = 0x7f0700ae;
        public static final int error_passwd_length = 0x7f0700b5;
        public static final int error_username_used = 0x7f0700b6;
        public static final int exit_confirm = 0x7f070013;
        public static final int explore_channels = 0x7f070043;
        public static final int favorites = 0x7f070064;
        public static final int feedback = 0x7f070067;
        public static final int feedback_send_failed = 0x7f070083;
        public static final int feedback_send_success = 0x7f070082;
        public static final int fetch_comments_failed = 0x7f0700a1;
        public static final int find_new_version = 0x7f070071;
        public static final int first_page_notice = 0x7f07004a;
        public static final int focus_title = 0x7f070092;
        public static final int focused = 0x7f07008d;
        public static final int follow = 0x7f070012;
        public static final int font_default = 0x7f07006d;
        public static final int font_fangzheng = 0x7f07006e;
        public static final int font_large = 0x7f070062;
        public static final int font_microsoft = 0x7f07006f;
        public static final int font_middle = 0x7f070061;
        public static final int font_name = 0x7f07006c;
        public static final int font_size = 0x7f07005b;
        public static final int font_size_large = 0x7f07005e;
        public static final int font_size_middle = 0x7f07005d;
        public static final int font_size_small = 0x7f07005c;
        public static final int font_size_super_large = 0x7f07005f;
        public static final int font_small = 0x7f070060;
        public static final int font_super_large = 0x7f070063;
        public static final int from_hipu = 0x7f070052;
        public static final int gender_female = 0x7f0700c3;
        public static final int gender_male = 0x7f0700c2;
        public static final int guess_you_like = 0x7f070041;
        public static final int guide_channel_title = 0x7f0700bf;
        public static final int hipu_account = 0x7f070085;
        public static final int hipu_welcome_you = 0x7f0700bb;
        public static final int hot_channels = 0x7f070042;
        public static final int hot_words = 0x7f070023;
        public static final int hot_words_title = 0x7f070024;
        public static final int hours_ago = 0x7f070028;
        public static final int image_download_failed = 0x7f07009a;
        public static final int image_on_wifi_warning = 0x7f0700da;
        public static final int image_setting = 0x7f070076;
        public static final int input_feedback_here = 0x7f070084;
        public static final int install = 0x7f070072;
        public static final int interesting = 0x7f07003a;
        public static final int last_page_notice = 0x7f07004b;
        public static final int load_image = 0x7f070077;
        public static final int load_image_always = 0x7f070079;
        public static final int load_image_wifi = 0x7f07007a;
        public static final int load_more_channel_questions = 0x7f0700c7;
        public static final int load_no_image = 0x7f070078;
        public static final int load_question_failed = 0x7f0700c1;
        public static final int loading = 0x7f070019;
        public static final int login = 0x7f070058;
        public static final int login_progress_signing_in = 0x7f0700ac;
        public static final int login_success = 0x7f0700b7;
        public static final int mailbox = 0x7f070080;
        public static final int mailbox_ = 0x7f070087;
        public static final int menu_forgot_password = 0x7f0700ab;
        public static final int menu_new_account = 0x7f0700b8;
        public static final int minutes_ago = 0x7f070026;
        public static final int months_ago = 0x7f07002e;
        public static final int my_channels = 0x7f070034;
        public static final int mychannels = 0x7f070021;
        public static final int network_error = 0x7f07000f;
        public static final int network_error_retry = 0x7f070010;
        public static final int next = 0x7f07001b;
        public static final int nickname_ = 0x7f070086;
        public static final int night_mode = 0x7f07007d;
        public static final int no_comment_available = 0x7f07004c;
        public static final int no_favorite_prompt = 0x7f07009e;
        public static final int no_image_mode = 0x7f0700db;
        public static final int no_interesting = 0x7f070039;
        public static final int no_match_result = 0x7f07003f;
        public static final int no_more_words = 0x7f07008b;
        public static final int no_new_version = 0x7f070070;
        public static final int no_recommend_record = 0x7f0700d9;
        public static final int no_recommend_words = 0x7f07008c;
        public static final int oauth_cancel = 0x7f0700d2;
        public static final int oauth_error = 0x7f0700d1;
        public static final int oauth_exception = 0x7f0700d3;
        public static final int offline_content = 0x7f0700e2;
        public static final int offline_download = 0x7f07007e;
        public static final int offline_download_title = 0x7f0700dc;
        public static final int offline_include_image = 0x7f0700e1;
        public static final int offline_section = 0x7f070054;
        public static final int offline_select_all = 0x7f0700dd;
        public static final int offline_select_channel = 0x7f0700e3;
        public static final int ok = 0x7f07000b;
        public static final int one_day_ago = 0x7f070029;
        public static final int one_hour_ago = 0x7f070027;
        public static final int one_minute_ago = 0x7f070025;
        public static final int one_month_ago = 0x7f07002d;
        public static final int one_week_ago = 0x7f07002b;
        public static final int one_year_ago = 0x7f07002f;
        public static final int operation_fail = 0x7f070017;
        public static final int operation_succ = 0x7f070016;
        public static final int option_favorite = 0x7f07009c;
        public static final int option_report = 0x7f07009d;
        public static final int or = 0x7f0700c8;
        public static final int original_doc_link = 0x7f07004e;
        public static final int own_hipu_account = 0x7f070056;
        public static final int password_not_same = 0x7f0700b3;
        public static final int please_login = 0x7f07001c;
        public static final int popular_news = 0x7f070020;
        public static final int prompt_confirm_password = 0x7f0700aa;
        public static final int prompt_email = 0x7f0700a8;
        public static final int prompt_password = 0x7f0700a9;
        public static final int prompt_register_email = 0x7f0700ba;
        public static final int prompt_two_question = 0x7f0700be;
        public static final int pull_to_refresh_from_bottom_pull_label = 0x7f070003;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f070005;
        public static final int pull_to_refresh_from_bottom_release_label = 0x7f070004;
        public static final int pull_to_refresh_pull_label = 0x7f070000;
        public static final int pull_to_refresh_refreshing_label = 0x7f070002;
        public static final int pull_to_refresh_release_label = 0x7f070001;
        public static final int push_notification = 0x7f07007c;
        public static final int question1 = 0x7f0700c0;
        public static final int question2 = 0x7f0700c4;
        public static final int recommend_channel_prompt = 0x7f070040;
        public static final int recommend_channels = 0x7f070031;
        public static final int recommend_for_you = 0x7f0700c5;
        public static final int recommend_hot_channel = 0x7f0700c6;
        public static final int recommend_less_prompt = 0x7f07001e;
        public static final int recommend_more_prompt = 0x7f07001d;
        public static final int recommendation = 0x7f070065;
        public static final int refresh = 0x7f07001f;
        public static final int register = 0x7f070059;
        public static final int register_failed = 0x7f0700b4;
        public static final int related_channel = 0x7f070047;
        public static final int related_channels = 0x7f07004d;
        public static final int related_news = 0x7f070049;
        public static final int reset_passwd_failed = 0x7f0700b2;
        public static final int reset_passwd_success = 0x7f0700b1;
        public static final int save_image_finish = 0x7f070051;
        public static final int sdcard_not_ready = 0x7f070015;
        public static final int search_hint = 0x7f070046;
        public static final int search_hint_short = 0x7f07008f;
        public static final int select_3_channels = 0x7f0700cb;
        public static final int select_channel_title = 0x7f070095;
        public static final int select_keywords = 0x7f07008e;
        public static final int send = 0x7f07007f;
        public static final int send_comment_title = 0x7f0700a5;
        public static final int settings = 0x7f070022;
        public static final int share_title = 0x7f07004f;
        public static final int share_to = 0x7f070050;
        public static final int show_pwd = 0x7f0700b9;
        public static final int signoff = 0x7f07008a;
        public static final int signoff_account = 0x7f070088;
        public static final int signoff_confirm = 0x7f070089;
        public static final int skip = 0x7f0700cd;
        public static final int start = 0x7f0700de;
        public static final int start_use = 0x7f07001a;
        public static final int stop = 0x7f0700df;
        public static final int submit = 0x7f07000d;
        public static final int test = 0x7f070007;
        public static final int test_task = 0x7f070006;
        public static final int thank_words = 0x7f070081;
        public static final int title_favorite = 0x7f07009b;
        public static final int topic = 0x7f07000e;
        public static final int two_method = 0x7f0700bd;
        public static final int update_check = 0x7f070068;
        public static final int version = 0x7f07006b;
        public static final int weeks_ago = 0x7f07002c;
        public static final int weibo_comment_view_title = 0x7f0700a0;
        public static final int weibo_length_limit = 0x7f0700a7;
        public static final int write_comment_hint = 0x7f0700a3;
        public static final int years_ago = 0x7f070030;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f090001;
        /**  Application theme. 
        */
        public static final int AppTheme = 0x7f090002;
        public static final int HeaderButton = 0x7f090000;
        public static final int HipuDialogTheme = 0x7f090004;
        public static final int LoginFormContainer = 0x7f090006;
        public static final int Theme_Transparent = 0x7f090003;
        public static final int WeiboFriendsListCatalog = 0x7f090005;
    }
    public static final class styleable {
        /** Attributes that can be used with a PullToRefresh.
           @see #PullToRefresh_ptrAdapterViewBackground
           @see #PullToRefresh_ptrAnimationStyle
           @see #PullToRefresh_ptrDrawable
           @see #PullToRefresh_ptrDrawableBottom
           @see #PullToRefresh_ptrDrawableEnd
           @see #PullToRefresh_ptrDrawableStart
           @see #PullToRefresh_ptrDrawableTop
           @see #PullToRefresh_ptrHeaderBackground
           @see #PullToRefresh_ptrHeaderSubTextColor
           @see #PullToRefresh_ptrHeaderTextAppearance
           @see #PullToRefresh_ptrHeaderTextColor
           @see #PullToRefresh_ptrListViewExtrasEnabled
           @see #PullToRefresh_ptrMode
           @see #PullToRefresh_ptrOverScroll
           @see #PullToRefresh_ptrRefreshableViewBackground
           @see #PullToRefresh_ptrRotateDrawableWhilePulling
           @see #PullToRefresh_ptrScrollingWhileRefreshingEnabled
           @see #PullToRefresh_ptrShowIndicator
           @see #PullToRefresh_ptrSubHeaderTextAppearance
         */
        public static final int[] PullToRefresh = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
            0x7f010010, 0x7f010011, 0x7f010012
        };
        /**
          <p>This symbol is the offset where the {@link com.jalrelia.client.R.attr#ptrAdapterViewBackground}
          attribute's value can be found in the {@link #PullToRefresh} array.


          <p>Note that in the event of duplicate values in a styleable array the data associated with
          the last occurrence of the value will be used.

          @attr name com.jalrelia.client:ptrAdapterViewBackground
        */
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        /**
          <p>This symbol is the offset where the {@link com.jalrelia.client.R.attr#ptrAnimationStyle}
          attribute's value can be found in the {@link #PullToRefresh} array.


          <p>Note that in the event of duplicate values in a styleable array the data associated with
          the last occurrence of the value will be used.

          @attr name com.jalrelia.client:ptrAnimationStyle
        */
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        /**
          <p>This symbol is the offset where the {@link com.jalrelia.client.R.attr#ptrDrawable}
          attribute's value can be found in the {@link #PullToRefresh} array.


          <p>Note that in the event of duplicate values in a styleable array the data associated with
          the last occurrence of the value will be used.

          @attr name com.jalrelia.client:ptrDrawable
        */
        public static final int PullToRefresh_ptrDrawable = 6;
        /**
          <p>This symbol is the offset where the {@link com.jalrelia.client.R.attr#ptrDrawableBottom}
          attribute's value can be found in the {@link #PullToRefresh} array.


          <p>Note that in the event of duplicate values in a styleable array the data associated with
          the last occurrence of the value will be used.

          @attr name com.jalrelia.client:ptrDrawableBottom
        */
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        /**
          <p>This symbol is the offset where the {@link com.jalrelia.client.R.attr#ptrDrawableEnd}
          attribute's value can be found in the {@link #PullToRefresh} array.


          <p>Note that in the event of duplicate values in a styleable array the data associated with
          the last occurrence of the value will be used.

          @attr name com.jalrelia.client:ptrDrawableEnd
        */
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        /**
          <p>This symbol is the offset where the {@link com.jalrelia.client.R.attr#ptrDrawableStart}
          attribute's value can be found in the {@link #PullToRefresh} array.


          <p>Note that in the event of duplicate values in a styleable array the data associated with
          the last occurrence of the value will be used.

          @attr name com.jalrelia.client:ptrDrawableStart
        */
        public static final int PullToRefresh_ptrDrawableStart = 7;
        /**
          <p>This symbol is the offset where the {@link com.jalrelia.client.R.attr#ptrDrawableTop}
          attribute's value can be found in the {@link #PullToRefresh} array.


          <p>Note that in the event of duplicate values in a styleable array the data associated with
          the last occurrence of the value will be used.

          @attr name com.jalrelia.client:ptrDrawableTop
        */
        public static final int PullToRefresh_ptrDrawableTop = 17;
        /**
          <p>This symbol is the offset where the {@link com.jalrelia.client.R.attr#ptrHeaderBackground}
          attribute's value can be found in the {@link #PullToRefresh} array.


          <p>Note that in the event of duplicate values in a styleable array the data associated with
          the last occurrence of the value will be used.

          @attr name com.jalrelia.client:ptrHeaderBackground
        */
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        /**
          <p>This symbol is the offset where the {@link com.jalrelia.client.R.attr#ptrHeaderSubTextColor}
          attribute's value can be found in the {@link #PullToRefresh} array.


          <p>Note that in the event of duplicate values in a styleable array the data associated with
          the last occurrence of the value will be used.

          @attr name com.jalrelia.client:ptrHeaderSubTextColor
        */
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        /**
          <p>This symbol is the offset where the {@link com.jalrelia.client.R.attr#ptrHeaderTextAppearance}
          attribute's value can be found in the {@link #PullToRefresh} array.


          <p>Note that in the event of duplicate values in a styleable array the data associated with
          the last occurrence of the value will be used.

          @attr name com.jalrelia.client:ptrHeaderTextAppearance
        */
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        /**
          <p>This symbol is the offset where the {@link com.jalrelia.client.R.attr#ptrHeaderTextColor}
          attribute's value can be found in the {@link #PullToRefresh} array.


          <p>Note that in the event of duplicate values in a styleable array the data associated with
          the last occurrence of the value will be used.

          @attr name com.jalrelia.client:ptrHeaderTextColor
        */
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        /**
          <p>This symbol is the offset where the {@link com.jalrelia.client.R.attr#ptrListViewExtrasEnabled}
          attribute's value can be found in the {@link #PullToRefresh} array.


          <p>Note that in the event of duplicate values in a styleable array the data associated with
          the last occurrence of the value will be used.

          @attr name com.jalrelia.client:ptrListViewExtrasEnabled
        */
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        /**
          <p>This symbol is the offset where the {@link com.jalrelia.client.R.attr#ptrMode}
          attribute's value can be found in the {@link #PullToRefresh} array.


          <p>Note that in the event of duplicate values in a styleable array the data associated with
          the last occurrence of the value will be used.

          @attr name com.jalrelia.client:ptrMode
        */
        public static final int PullToRefresh_ptrMode = 4;
        /**
          <p>This symbol is the offset where the {@link com.jalrelia.client.R.attr#ptrOverScroll}
          attribute's value can be found in the {@link #PullToRefresh} array.


          <p>Note that in the event of duplicate values in a styleable array the data associated with
          the last occurrence of the value will be used.

          @attr name com.jalrelia.client:ptrOverScroll
        */
        public static final int PullToRefresh_ptrOverScroll = 9;
        /**
          <p>This symbol is the offset where the {@link com.jalrelia.client.R.attr#ptrRefreshableViewBackground}
          attribute's value can be found in the {@link #PullToRefresh} array.


          <p>Note that in the event of duplicate values in a styleable array the data associated with
          the last occurrence of the value will be used.

          @attr name com.jalrelia.client:ptrRefreshableViewBackground
        */
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        /**
          <p>This symbol is the offset where the {@link com.jalrelia.client.R.attr#ptrRotateDrawableWhilePulling}
          attribute's value can be found in the {@link #PullToRefresh} array.


          <p>Note that in the event of duplicate values in a styleable array the data associated with
          the last occurrence of the value will be used.

          @attr name com.jalrelia.client:ptrRotateDrawableWhilePulling
        */
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        /**
          <p>This symbol is the offset where the {@link com.jalrelia.client.R.attr#ptrScrollingWhileRefreshingEnabled}
          attribute's value can be found in the {@link #PullToRefresh} array.


          <p>Note that in the event of duplicate values in a styleable array the data associated with
          the last occurrence of the value will be used.

          @attr name com.jalrelia.client:ptrScrollingWhileRefreshingEnabled
        */
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        /**
          <p>This symbol is the offset where the {@link com.jalrelia.client.R.attr#ptrShowIndicator}
          attribute's value can be found in the {@link #PullToRefresh} array.


          <p>Note that in the event of duplicate values in a styleable array the data associated with
          the last occurrence of the value will be used.

          @attr name com.jalrelia.client:ptrShowIndicator
        */
        public static final int PullToRefresh_ptrShowIndicator = 5;
        /**
          <p>This symbol is the offset where the {@link com.jalrelia.client.R.attr#ptrSubHeaderTextAppearance}
          attribute's value can be found in the {@link #PullToRefresh} array.


          <p>Note that in the event of duplicate values in a styleable array the data associated with
          the last occurrence of the value will be used.

          @attr name com.jalrelia.client:ptrSubHeaderTextAppearance
        */
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
    }
}
