package com.ixronix.dhjgjt;

// Nested resource classes that hold the drawable, dimen, color, attr, array and anim
// resource identifiers.
public final class R {

	public static final class anim {
		public static final int cancel_rc = 0x7f040000;
		public static final int cancel_rc2 = 0x7f040001;
		public static final int close_anima = 0x7f040002;
		public static final int dial_translate = 0x7f040003;
		public static final int in_from_right = 0x7f040004;
		public static final int layout_bottom_to_top_slide = 0x7f040005;
		public static final int lv_item_translate_left = 0x7f040006;
		public static final int lv_item_translate_right = 0x7f040007;
		public static final int open_anima = 0x7f040008;
		public static final int out_to_left = 0x7f040009;
		public static final int progressbar_bg = 0x7f04000a;
		public static final int rotate = 0x7f04000b;
		public static final int scale_anime = 0x7f04000c;
		public static final int shake = 0x7f04000d;
		public static final int slide_in_right = 0x7f04000e;
		public static final int slide_out_left = 0x7f04000f;
		public static final int slide_right = 0x7f040010;
		public static final int sms_translate = 0x7f040011;
		public static final int stay = 0x7f040012;
		public static final int to_left_open = 0x7f040013;
		public static final int to_right_close = 0x7f040014;
		public static final int umeng_fb_slide_in_from_left = 0x7f040015;
		public static final int umeng_fb_slide_in_from_right = 0x7f040016;
		public static final int umeng_fb_slide_out_from_left = 0x7f040017;
		public static final int umeng_fb_slide_out_from_right = 0x7f040018;
	}


	public static final class color {

		public static final int black=0x7f0a0000;

		public static final int blank_color=0x7f0a0001;

		public static final int blue_color=0x7f0a0002;
		public static final int blue_color1=0x7f0a0003;
		public static final int blue_color2=0x7f0a0004;
		public static final int bule=0x7f0a0005;
		public static final int bule_=0x7f0a0006;
		public static final int bule_bg=0x7f0a0007;
		public static final int bule_stroke=0x7f0a0008;
		public static final int c_ff2c2c2e=0x7f0a0009;
		public static final int c_ff999999=0x7f0a000a;
		public static final int c_ffb1b1b1=0x7f0a000b;
		public static final int c_ffffffff=0x7f0a000c;

		public static final int cache=0x7f0a000d;
		public static final int color_transparent=0x7f0a000e;
		public static final int contact_name=0x7f0a000f;

		public static final int dial_green=0x7f0a0010;



		public static final int flow_bg=0x7f0a0011;


		public static final int gray=0x7f0a0012;
		public static final int gray_down=0x7f0a0013;
		public static final int green=0x7f0a0014;
		public static final int green_color=0x7f0a0015;
		public static final int green_stroke=0x7f0a0016;
		public static final int grey=0x7f0a0017;
		public static final int grey_bg=0x7f0a0018;
		public static final int grey_divider=0x7f0a0019;
		public static final int grey_guide=0x7f0a001a;
		public static final int grey_title_bg=0x7f0a001b;

		public static final int jgjt_color=0x7f0a001c;

		public static final int like_green=0x7f0a001d;

		public static final int menubar=0x7f0a001e;

		public static final int new_black=0x7f0a001f;
		public static final int new_blue=0x7f0a0020;
		public static final int new_color=0x7f0a0021;
		public static final int new_color_gray=0x7f0a0022;
		public static final int new_gray=0x7f0a0023;
		public static final int new_gray1=0x7f0a0024;
		public static final int new_gray2=0x7f0a0025;
		public static final int new_gray3=0x7f0a0026;
		public static final int new_gray4=0x7f0a0027;
		public static final int new_gray5=0x7f0a0028;
		public static final int new_green=0x7f0a0029;
		public static final int new_green1=0x7f0a002a;
		public static final int new_red=0x7f0a002b;
		public static final int orange_color=0x7f0a002c;
		public static final int pink=0x7f0a002d;
		public static final int purple=0x7f0a002e;
		public static final int purple_stroke=0x7f0a002f;


		public static final int red=0x7f0a0030;
		public static final int red_stroke=0x7f0a0031;

		public static final int search_red=0x7f0a0032;
		public static final int search_red_divider=0x7f0a0033;
		public static final int setting_bg=0x7f0a0034;

		public static final int sliding_menu_back=0x7f0a0035;
		public static final int sliding_menu_item_pressed=0x7f0a0036;
		public static final int sms_bule=0x7f0a0037;

		public static final int tab_grey=0x7f0a0038;

		public static final int tabbar=0x7f0a0039;
		public static final int tabbarba=0x7f0a003a;
		public static final int tabtext=0x7f0a003b;
		public static final int tabtextpress=0x7f0a003c;
		public static final int text_gray=0x7f0a003d;
		public static final int title_text_color=0x7f0a003e;
		public static final int transparent=0x7f0a003f;
		public static final int umeng_fb_color_btn_normal=0x7f0a0040;
		public static final int umeng_fb_color_btn_pressed=0x7f0a0041;
		public static final int weixin=0x7f0a0042;
		public static final int weixin1=0x7f0a0043;
		public static final int white=0x7f0a0044;
		public static final int yellow=0x7f0a0045;
		public static final int yellow_stroke=0x7f0a0046;
		public static final int page_filter_item_text_color=0x7f0a0047;


	}

	public static final class dimen {
		public static final int bottom_tab_font_size=0x7f070002;
		public static final int bottom_tab_padding_drawable=0x7f070003;
		public static final int bottom_tab_padding_up=0x7f070004;
		public static final int button_height=0x7f070005;

		public static final int dialog_bottom_margin=0x7f070006;
		public static final int dialog_btn_close_right_margin=0x7f070007;
		public static final int dialog_btn_close_top_margin=0x7f070008;
		public static final int dialog_left_margin=0x7f070009;
		public static final int dialog_right_margin=0x7f07000a;
		public static final int dialog_title_height=0x7f07000b;
		public static final int dialog_title_logo_left_margin=0x7f07000c;
		public static final int dialog_top_margin=0x7f07000d;
		public static final int gd_arrow_offset=0x7f07000e;

		public static final int list_padding=0x7f07000f;
		public static final int new_blog_size=0x7f070010;
		public static final int search_game_margintop=0x7f070000;
		public static final int search_grid_margintop=0x7f070001;
		public static final int shadow_width=0x7f070011;
		public static final int slidingmenu_offset=0x7f070012;
		public static final int space_1=0x7f070013;
		public static final int space_10=0x7f070014;
		public static final int space_11=0x7f070015;
		public static final int space_12=0x7f070016;
		public static final int space_13=0x7f070017;
		public static final int space_14=0x7f070018;
		public static final int space_15=0x7f070019;
		public static final int space_16=0x7f07001a;
		public static final int space_17=0x7f07001b;
		public static final int space_18=0x7f07001c;
		public static final int space_19=0x7f07001d;
		public static final int space_2=0x7f07001e;
		public static final int space_20=0x7f07001f;
		public static final int space_21=0x7f070020;
		public static final int space_22=0x7f070021;
		public static final int space_23=0x7f070022;
		public static final int space_24=0x7f070023;
		public static final int space_25=0x7f070024;
		public static final int space_26=0x7f070025;
		public static final int space_27=0x7f070026;
		public static final int space_28=0x7f070027;
		public static final int space_29=0x7f070028;
		public static final int space_3=0x7f070029;
		public static final int space_30=0x7f07002a;
		public static final int space_4=0x7f07002b;
		public static final int space_5=0x7f07002c;
		public static final int space_6=0x7f07002d;
		public static final int space_7=0x7f07002e;
		public static final int space_8=0x7f07002f;
		public static final int space_9=0x7f070030;
		public static final int sta_height=0x7f070031;
		public static final int switch_logo_bottom_padding=0x7f070032;

		public static final int text_size_10=0x7f070033;
		public static final int text_size_11=0x7f070034;
		public static final int text_size_12=0x7f070035;
		public static final int text_size_13=0x7f070036;
		public static final int text_size_14=0x7f070037;
		public static final int text_size_15=0x7f070038;
		public static final int text_size_16=0x7f070039;
		public static final int text_size_17=0x7f07003a;
		public static final int text_size_18=0x7f07003b;
		public static final int text_size_19=0x7f07003c;
		public static final int text_size_20=0x7f07003d;
		public static final int text_size_21=0x7f07003e;
		public static final int text_size_22=0x7f07003f;
		public static final int text_size_23=0x7f070040;
		public static final int text_size_24=0x7f070041;
		public static final int text_size_25=0x7f070042;
		public static final int text_size_26=0x7f070043;
		public static final int text_size_27=0x7f070044;
		public static final int text_size_28=0x7f070045;
		public static final int text_size_29=0x7f070046;
		public static final int text_size_30=0x7f070047;
		public static final int text_size_31=0x7f070048;
		public static final int text_size_32=0x7f070049;
		public static final int text_size_7=0x7f07004a;
		public static final int text_size_8=0x7f07004b;
		public static final int text_size_9=0x7f07004c;
		public static final int title_height=0x7f07004d;
		public static final int widget_content_margin_left=0x7f07004e;
		public static final int widget_content_margin_top=0x7f07004f;
		public static final int widget_height=0x7f070050;
		public static final int widget_logo_size=0x7f070051;
		public static final int widget_write_margin_left=0x7f070052;
		public static final int widget_write_margin_top=0x7f070053;
	}


	public static final class drawable {
		public static final int ssdk_oks_classic_platfrom_cell_back_nor=0x7f0204f8;
		public static final int ssdk_oks_classic_platfrom_cell_back_sel=0x7f0204f9;
		public static final int ssdk_oks_classic_pocket=0x7f02041a;
		public static final int ssdk_oks_classic_progressbar=0x7f02041b;
		public static final int ssdk_oks_classic_qq=0x7f02041c;
		public static final int ssdk_oks_classic_qzone=0x7f02041d;
		public static final int ssdk_oks_classic_renren=0x7f02041e;
		public static final int ssdk_oks_classic_shortmessage=0x7f02041f;
		public static final int ssdk_oks_classic_sinaweibo=0x7f020420;
		public static final int ssdk_oks_classic_tencentweibo=0x7f020421;
		public static final int ssdk_oks_classic_tumblr=0x7f020422;
		public static final int ssdk_oks_classic_twitter=0x7f020423;
		public static final int ssdk_oks_classic_vkontakte=0x7f020424;
		public static final int ssdk_oks_classic_wechat=0x7f020425;
		public static final int ssdk_oks_classic_wechatfavorite=0x7f020426;
		public static final int ssdk_oks_classic_wechatmoments=0x7f020427;
		public static final int ssdk_oks_classic_whatsapp=0x7f020428;
		public static final int ssdk_oks_classic_yixin=0x7f020429;
		public static final int ssdk_oks_classic_yixinmoments=0x7f02042a;
		public static final int ssdk_oks_classic_youdao=0x7f02042b;
		public static final int ssdk_oks_classic_youtube=0x7f02042c;
		public static final int ssdk_oks_ptr_ptr=0x7f02042d;
		public static final int ssdk_title_div=0x7f02042e;
		public static final int start=0x7f02042f;
		public static final int step_back=0x7f020430;
		public static final int step_icon=0x7f020431;
		public static final int step_off=0x7f020432;
		public static final int step_on=0x7f020433;
		public static final int step_setting=0x7f020434;
		public static final int step_toggle_bg=0x7f020435;
		public static final int sys_set_set=0x7f020436;
		public static final int tab_address=0x7f020437;
		public static final int tab_address_normal=0x7f020438;
		public static final int tab_address_pressed=0x7f020439;
		public static final int tab_bg=0x7f02043a;
		public static final int tab_bg2=0x7f02043b;
		public static final int tab_find_frd=0x7f02043c;
		public static final int tab_find_frd_normal=0x7f02043d;
		public static final int tab_find_frd_pressed=0x7f02043e;
		public static final int tab_settings=0x7f02043f;
		public static final int tab_settings_normal=0x7f020440;
		public static final int tab_settings_pressed=0x7f020441;
		public static final int tab_weixin=0x7f020442;
		public static final int tab_weixin_normal=0x7f020443;
		public static final int tab_weixin_pressed=0x7f020444;
		public static final int task_link_item=0x7f020445;
		public static final int task_link_item1=0x7f020446;
		public static final int task_link_item2=0x7f020447;
		public static final int task_link_item_complete=0x7f020448;
		public static final int task_link_item_complete1=0x7f020449;
		public static final int task_link_item_complete3=0x7f02044a;
		public static final int telephone_call=0x7f02044b;
		public static final int text_input_icon=0x7f02044c;
		public static final int text_input_icon_click=0x7f02044d;
		public static final int text_search_close=0x7f02044e;
		public static final int text_search_close_active=0x7f02044f;
		public static final int text_search_close_default=0x7f020450;
		public static final int text_search_next=0x7f020451;
		public static final int text_search_next_active=0x7f020452;
		public static final int text_search_next_default=0x7f020453;
		public static final int text_search_next_disabled=0x7f020454;
		public static final int text_search_previous=0x7f020455;
		public static final int text_search_previous_active=0x7f020456;
		public static final int text_search_previous_default=0x7f020457;
		public static final int text_search_previous_disabled=0x7f020458;
		public static final int text_shap_bg=0x7f020459;
		public static final int textview_border=0x7f02045a;
		public static final int textview_border_pading=0x7f02045b;
		public static final int title_bar=0x7f02045c;
		public static final int title_btn_back=0x7f02045d;
		public static final int title_btn_function=0x7f02045e;
		public static final int title_function_bg=0x7f02045f;
		public static final int title_grey_bg_icon=0x7f020460;
		public static final int title_tv_bule=0x7f020461;
		public static final int title_tv_gray=0x7f020462;
		public static final int title_tv_green=0x7f020463;
		public static final int title_tv_purple=0x7f020464;
		public static final int title_tv_red=0x7f020465;
		public static final int title_tv_white=0x7f020466;
		public static final int title_tv_yellow=0x7f020467;
		public static final int titlebar_back_selector=0x7f020468;
		public static final int tongzhi=0x7f020469;
		public static final int tongzhi1=0x7f02046a;
		public static final int tool_box_fragment_settings_icon=0x7f02046b;
		public static final int topbg=0x7f02046c;
		public static final int tran=0x7f0204fa;
		public static final int tv_white_gray=0x7f02046d;
		public static final int txt_icon=0x7f02046e;
		public static final int type_apk=0x7f02046f;
		public static final int type_audio=0x7f020470;
		public static final int type_doc=0x7f020471;
		public static final int type_gif=0x7f020472;
		public static final int type_img=0x7f020473;
		public static final int type_video=0x7f020474;
		public static final int tzgg=0x7f020475;
		public static final int tzyq=0x7f020476;
		public static final int umeng_common_gradient_green=0x7f020477;
		public static final int umeng_common_gradient_orange=0x7f020478;
		public static final int umeng_common_gradient_red=0x7f020479;
		public static final int umeng_fb_arrow_right=0x7f02047a;
		public static final int umeng_fb_back_normal=0x7f02047b;
		public static final int umeng_fb_back_selected=0x7f02047c;
		public static final int umeng_fb_back_selector=0x7f02047d;
		public static final int umeng_fb_bar_bg=0x7f02047e;
		public static final int umeng_fb_btn_bg_selector=0x7f02047f;
		public static final int umeng_fb_conversation_bg=0x7f020480;
		public static final int umeng_fb_gradient_green=0x7f020481;
		public static final int umeng_fb_gradient_orange=0x7f020482;
		public static final int umeng_fb_gray_frame=0x7f020483;
		public static final int umeng_fb_list_item=0x7f020484;
		public static final int umeng_fb_list_item_pressed=0x7f020485;
		public static final int umeng_fb_list_item_selector=0x7f020486;
		public static final int umeng_fb_logo=0x7f020487;
		public static final int umeng_fb_point_new=0x7f020488;
		public static final int umeng_fb_point_normal=0x7f020489;
		public static final int umeng_fb_reply_left_bg=0x7f02048a;
		public static final int umeng_fb_reply_right_bg=0x7f02048b;
		public static final int umeng_fb_see_list_normal=0x7f02048c;

		public static final int umeng_fb_see_list_pressed=0x7f02048d;
		public static final int umeng_fb_see_list_selector=0x7f02048e;
		public static final int umeng_fb_statusbar_icon=0x7f02048f;
		public static final int umeng_fb_submit_selector=0x7f020490;
		public static final int umeng_fb_tick_normal=0x7f020491;
		public static final int umeng_fb_tick_selected=0x7f020492;
		public static final int umeng_fb_tick_selector=0x7f020493;
		public static final int umeng_fb_top_banner=0x7f020494;
		public static final int umeng_fb_user_bubble=0x7f020495;
		public static final int umeng_fb_write_normal=0x7f020496;
		public static final int umeng_fb_write_pressed=0x7f020497;
		public static final int umeng_fb_write_selector=0x7f020498;
		public static final int umeng_update_btn_check_off_focused_holo_light=0x7f020499;
		public static final int umeng_update_btn_check_off_holo_light=0x7f02049a;
		public static final int umeng_update_btn_check_off_pressed_holo_light=0x7f02049b;
		public static final int umeng_update_btn_check_on_focused_holo_light=0x7f02049c;
		public static final int umeng_update_btn_check_on_holo_light=0x7f02049d;
		public static final int umeng_update_btn_check_on_pressed_holo_light=0x7f02049e;
		public static final int umeng_update_button_cancel_bg_focused=0x7f02049f;
		public static final int umeng_update_button_cancel_bg_normal=0x7f0204a0;
		public static final int umeng_update_button_cancel_bg_selector=0x7f0204a1;
		public static final int umeng_update_button_cancel_bg_tap=0x7f0204a2;
		public static final int umeng_update_button_cancel_normal=0x7f0204a3;
		public static final int umeng_update_button_cancel_selector=0x7f0204a4;
		public static final int umeng_update_button_cancel_tap=0x7f0204a5;
		public static final int umeng_update_button_check_selector=0x7f0204a6;
		public static final int umeng_update_button_close_bg_selector=0x7f0204a7;
		public static final int umeng_update_button_ok_bg_focused=0x7f0204a8;
		public static final int umeng_update_button_ok_bg_normal=0x7f0204a9;
		public static final int umeng_update_button_ok_bg_selector=0x7f0204aa;
		public static final int umeng_update_button_ok_bg_tap=0x7f0204ab;
		public static final int umeng_update_button_ok_normal=0x7f0204ac;
		public static final int umeng_update_button_ok_selector=0x7f0204ad;
		public static final int umeng_update_button_ok_tap=0x7f0204ae;
		public static final int umeng_update_close_bg_normal=0x7f0204af;


		public static final int umeng_update_close_bg_tap=0x7f0204b0;
		public static final int umeng_update_dialog_bg=0x7f0204b1;
		public static final int umeng_update_title_bg=0x7f0204b2;
		public static final int umeng_update_wifi_disable=0x7f0204b3;
		public static final int unabel_images=0x7f0204b4;
		public static final int unread_icon=0x7f0204b5;
		public static final int unread_point=0x7f0204b6;
		public static final int up=0x7f0204b7;
		public static final int up2=0x7f0204b8;
		public static final int up3=0x7f0204b9;
		public static final int up4=0x7f0204ba;
		public static final int up5=0x7f0204bb;
		public static final int update=0x7f0204bc;
		public static final int updateapp=0x7f0204bd;
		public static final int updatecontact=0x7f0204be;
		public static final int usage_list_dark=0x7f0204bf;
		public static final int usage_list_green=0x7f0204c0;
		public static final int user_logo=0x7f0204c1;
		public static final int vagaa=0x7f0204c2;
		public static final int vagaa_n=0x7f0204c3;
		public static final int vagaa_p=0x7f0204c4;
		public static final int videosin=0x7f0204c5;
		public static final int viewpager_title_bg=0x7f0204c6;
		public static final int voal_point_icon=0x7f0204c7;
		public static final int voice=0x7f0204c8;
		public static final int voice_click=0x7f0204c9;
		public static final int voice_rcd_btn_nor=0x7f0204ca;
		public static final int voice_rcd_btn_pressed=0x7f0204cb;
		public static final int voice_rcd_cancel_bg=0x7f0204cc;
		public static final int voice_rcd_cancel_bg_focused=0x7f0204cd;
		public static final int voice_rcd_hint=0x7f0204ce;
		public static final int voice_rcd_hint_bg=0x7f0204cf;
		public static final int voice_to_short=0x7f0204d0;
		public static final int w01=0x7f0204d1;
		public static final int w_left=0x7f0204d2;
		public static final int w_right=0x7f0204d3;
		public static final int weather_bg=0x7f0204d4;
		public static final int web_close=0x7f0204d5;
		public static final int web_last=0x7f0204d6;
		public static final int web_last_false=0x7f0204d7;
		public static final int web_next=0x7f0204d8;


		public static final int web_next_false=0x7f0204d9;
		public static final int web_refresh=0x7f0204da;
		public static final int web_share=0x7f0204db;
		public static final int webicon=0x7f0204dc;
		public static final int website=0x7f0204dd;
		public static final int wechat=0x7f0204de;
		public static final int wechatfriends=0x7f0204df;
		public static final int wechaticon=0x7f0204e0;
		public static final int wechatmoments=0x7f0204e1;
		public static final int welcome_page=0x7f0204e2;
		public static final int whats_new_start_btn_normal=0x7f0204e3;
		public static final int whats_new_start_btn_pressed=0x7f0204e4;
		public static final int white_bg_select=0x7f0204e5;
		public static final int white_circle_bg=0x7f0204e6;
		public static final int wjdc=0x7f0204e7;
		public static final int write=0x7f0204e8;
		public static final int xia_sanjiao=0x7f0204e9;
		public static final int xia_sanjiao_n=0x7f0204ea;
		public static final int xia_sanjiao_p=0x7f0204eb;
		public static final int xls_icon=0x7f0204ec;
		public static final int xml_icon=0x7f0204ed;
		public static final int xxjl=0x7f0204ee;
		public static final int xxpx=0x7f0204ef;
		public static final int yfzs=0x7f0204f0;
		public static final int yijianfankui2=0x7f0204f1;
		public static final int ylsicon=0x7f0204f2;
		public static final int ynjtshare=0x7f0204f3;
		public static final int yuels=0x7f0204f4;
		public static final int zip_icon=0x7f0204f5;
		public static final int zwxx=0x7f0204f6;

	}

	public static final class array {
		public static final int cheese_responses=0x7F090000;
		public static final int clip_data_types=0x7F090001;
		public static final int colors=0x7F090002;
		public static final int entries_list_preference=0x7F090003;
		public static final int entryvalues_list_preference=0x7F090004;
		public static final int menu_child_list=0x7F090005;
		public static final int menu_group_list=0x7F090006;
		public static final int motogp_champions=0x7F090007;
		public static final int motogp_constructors=0x7F090008;
		public static final int motogp_years=0x7F090009;
		public static final int password_qualities=0x7F09000A;
		public static final int planets=0x7F09000B;
		public static final int screen_orientations=0x7F09000C;
		public static final int search_menuModes=0x7F09000D;
		public static final int search_spinner=0x7F09000E;
		public static final int secure_view_clicked=0x7F09000F;
		public static final int select_dialog_items=0x7F090010;
		public static final int select_dialog_items2=0x7F090011;
		public static final int select_dialog_items3=0x7F090012;

	}
	public static final class attr {
		public static final int rightPadding=0x7f010000;
		public static final int border_width=0x7f010001;
		public static final int border_color=0x7F010002;
		public static final int roundColor = 0x7F010003;
		public static final int roundProgressColor = 0x7F010004;
		public static final int roundWidth = 0x7F010005;
		public static final int textColor = 0x7F010006;
		public static final int textSize = 0x7F010007;

		public static final int max = 0x7F010008;
		public static final int textIsDisplayable = 0x7F010009;
		public static final int style = 0x7F01000A;
		public static final int mode=0x7f01000B;
		public static final int viewAbove=0x7f01000C;
		public static final int viewBehind=0x7f01000D;
		public static final int behindOffset=0x7f01000E;
		public static final int behindWidth=0x7f01000F;
		public static final int behindScrollScale=0x7f010010;
		public static final int touchModeAbove=0x7f010011;
		public static final int touchModeBehind=0x7f010012;
		public static final int shadowDrawable=0x7f010013;
		public static final int shadowWidth=0x7f010014;
		public static final int fadeEnabled=0x7f010015;
		public static final int fadeDegree=0x7f010016;
		public static final int selectorEnabled=0x7f010017;
		public static final int selectorDrawable=0x7f010018;
	}

}
