package com.dorbetro.logix2d;

public final class R {
    public static final class anim {
        public static final int alpha=0x7f040000;
    }
    public static final class array {
        public static final int bkColors=0x7f070000;
        public static final int clickMap1=0x7f070002;
        public static final int puzzleMap1=0x7f070003;
        public static final int puzzleType=0x7f070001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int background0=0x7f080000;
        public static final int background1=0x7f080001;
        public static final int background2=0x7f080002;
        public static final int background3=0x7f080003;
        public static final int background4=0x7f080004;
        public static final int background5=0x7f080005;
        public static final int background6=0x7f080006;
        public static final int background7=0x7f080007;
        public static final int background8=0x7f080008;
        public static final int background9=0x7f080009;
        public static final int magnolia=0x7f08000a;
        public static final int steel=0x7f08000b;
    }
    public static final class drawable {
        public static final int hint=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int imprint_o=0x7f020002;
        public static final int restart=0x7f020003;
        public static final int snow=0x7f020004;
    }
    public static final class id {
        public static final int about_button=0x7f0b000c;
        public static final int about_content=0x7f0b0000;
        public static final int btns=0x7f0b0007;
        public static final int chBoxTouchEffect=0x7f0b0010;
        public static final int commands=0x7f0b000d;
        public static final int continue_button=0x7f0b0009;
        public static final int header_content=0x7f0b0005;
        public static final int logix_widget=0x7f0b0004;
        public static final int more_button=0x7f0b000a;
        public static final int new_button=0x7f0b0008;
        public static final int plus_one_button=0x7f0b0002;
        public static final int root=0x7f0b0003;
        public static final int settings_button=0x7f0b000b;
        public static final int vers_content=0x7f0b0006;
        public static final int visit_site=0x7f0b0001;
        public static final int winner_content=0x7f0b000f;
        public static final int winner_layout=0x7f0b000e;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int game=0x7f030001;
        public static final int main=0x7f030002;
        public static final int newgame_dlg=0x7f030003;
        public static final int winner_layout=0x7f030004;
    }
    public static final class raw {
        public static final int hit=0x7f060000;
    }
    public static final class string {
        public static final int aboutBtnTxt=0x7f090017;
        public static final int about_text=0x7f09001f;
        public static final int about_title=0x7f090003;
        public static final int app_name=0x7f090001;
        public static final int arcade=0x7f090004;
        public static final int click_counter_text=0x7f090014;
        public static final int contBtnTxt=0x7f090015;
        public static final int hello=0x7f090000;
        public static final int hint_title=0x7f09000d;
        public static final int moreBtnTxt=0x7f090018;
        public static final int newBtnTxt=0x7f090016;
        public static final int new_game_title=0x7f090006;
        public static final int next_btn_title=0x7f09000b;
        public static final int other_settings=0x7f09001d;
        public static final int puzzle=0x7f090005;
        public static final int restart_btn_title=0x7f09000c;
        public static final int settingsBtnTxt=0x7f090019;
        public static final int snow_effect=0x7f09001e;
        public static final int sounds_settings=0x7f09001a;
        public static final int touch_effect=0x7f09001c;
        public static final int vers_name=0x7f090002;
        public static final int visitSite=0x7f090021;
        public static final int win_arcade_text=0x7f090008;
        public static final int win_arcade_title=0x7f090007;
        public static final int win_cant_show_hint_text=0x7f090011;
        public static final int win_cant_show_hint_title=0x7f090010;
        public static final int win_game_text=0x7f09000a;
        public static final int win_game_title=0x7f090009;
        public static final int win_loose_text=0x7f090013;
        public static final int win_loose_title=0x7f090012;
        public static final int win_show_hint_text=0x7f09000f;
        public static final int win_show_hint_title=0x7f09000e;
        public static final int wind_effect=0x7f09001b;
        public static final int winner_text=0x7f090020;
    }
    public static final class style {
        public static final int DialogWindow=0x7f0a0000;
    }
    public static final class xml {
        public static final int settings=0x7f050000;
    }
}
