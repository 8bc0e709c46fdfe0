package com.zalronix.ncamera;

public final class R {
    public static final class anim {
        public static final int rotate=0x7f040005;
    }
    public static final class drawable {
        public static final int backgroundtext=0x7f020024;
        public static final int backgroundtext_large=0x7f020025;
        public static final int camera=0x7f020062;
        public static final int crop=0x7f02006d;
        public static final int effect=0x7f0200a0;
        public static final int flashlight=0x7f0200ab;
        public static final int flashlight_auto=0x7f0200ac;
        public static final int flashlight_off=0x7f0200ad;
        public static final int flashlight_on=0x7f0200ae;
        public static final int focus=0x7f0200b0;
        public static final int focus_enable=0x7f0200b1;
        public static final int frames1=0x7f0200b3;
        public static final int frames2=0x7f0200b4;
        public static final int frames3=0x7f0200b5;
        public static final int gallery=0x7f0200b7;
        public static final int gallery_icon=0x7f0200b8;
        public static final int hdr=0x7f0200bb;
        public static final int home=0x7f0200bd;
        public static final int ic_launcher=0x7f0200c0;
        public static final int ic_maps_indicator_current_position=0x7f0200c1;
        public static final int image=0x7f0200c2;
        public static final int mask=0x7f0200cd;
        public static final int noimage=0x7f0200ce;
        public static final int p1=0x7f0200d2;
        public static final int p2=0x7f0200d3;
        public static final int p3=0x7f0200d4;
        public static final int p4=0x7f0200d5;
        public static final int redo=0x7f0200db;
        public static final int resize_horizontal=0x7f0200de;
        public static final int resize_vertical=0x7f0200df;
        public static final int rotate=0x7f0200e0;
        public static final int save=0x7f0200e5;
        public static final int share=0x7f020107;
        public static final int sound=0x7f02010e;
        public static final int take_picture_bnt=0x7f02011e;
        public static final int template=0x7f02011f;
        public static final int template2=0x7f020120;
        public static final int timer=0x7f020128;
        public static final int undo=0x7f02012f;
        public static final int up=0x7f020132;
    }
    public static final class id {
        public static final int bgtext=0x7f070092;
        public static final int btnCrop=0x7f07008d;
        public static final int btnOrgin=0x7f07008c;
        public static final int btnRedo=0x7f070087;
        public static final int btnRotate=0x7f07008b;
        public static final int btnSave=0x7f07008e;
        public static final int btnShare=0x7f07008a;
        public static final int btnUndo=0x7f070086;
        public static final int btn_back=0x7f070078;
        public static final int btn_edit=0x7f070053;
        public static final int btn_library=0x7f070022;
        public static final int btn_map=0x7f070024;
        public static final int btn_search=0x7f070027;
        public static final int btn_takepicture=0x7f070088;
        public static final int btn_thumbnail=0x7f070023;
        public static final int camera_frame_layout=0x7f0700aa;
        public static final int control_layout=0x7f0700ab;
        public static final int edit_function=0x7f070089;
        public static final int effect_btn=0x7f0700ae;
        public static final int effect_layout=0x7f07008f;
        public static final int flash_light_btn=0x7f0700af;
        public static final int function=0x7f0700a8;
        public static final int gallery_btn=0x7f0700ac;
        public static final int hdr=0x7f0700b1;
        public static final int im_item=0x7f070083;
        public static final int im_review=0x7f070090;
        public static final int layout_addtext=0x7f070091;
        public static final int layout_capture=0x7f07002f;
        public static final int layout_view=0x7f07001f;
        public static final int liv_image=0x7f0700a6;
        public static final int navigator_layout=0x7f070085;
        public static final int scrollButtonTemplate=0x7f070044;
        public static final int scroll_list=0x7f0700a5;
        public static final int search_layout=0x7f0700a4;
        public static final int sound_btn=0x7f0700b0;
        public static final int take_capture_btn=0x7f0700ad;
        public static final int timer=0x7f0700b2;
        public static final int zoom_control=0x7f0700b3;
        public static final int tiv_image=0x7f0700a7;
        public static final int tv_date=0x7f070084;
        public static final int tv_location=0x7f07007c;
        public static final int tv_time=0x7f0700a9;
        public static final int txtAddtext=0x7f070093;
        public static final int txt_search=0x7f070026;
    }
    public static final class layout {
        public static final int date_item_layout=0x7f03000c;
        public static final int edit_layout=0x7f03000d;
        public static final int library=0x7f030015;
        public static final int list_image_adapter=0x7f030016;
        public static final int main=0x7f030017;
        public static final int thumbnail_image_layout=0x7f030018;
    }
    public static final class string {
        public static final int add_text_here=0x7f050015;
        public static final int app_name=0x7f050000;
        public static final int back=0x7f05000b;
        public static final int date=0x7f05000f;
        public static final int edit=0x7f05000d;
        public static final int effect_blur=0x7f05000a;
        public static final int effect_depthcolor=0x7f050009;
        public static final int effect_filtercolor=0x7f050008;
        public static final int effect_gama=0x7f050007;
        public static final int effect_grey=0x7f050006;
        public static final int history=0x7f05000c;
        public static final int library=0x7f050012;
        public static final int limit_crop=0x7f050016;
        public static final int load=0x7f050005;
        public static final int location=0x7f050010;
        public static final int map=0x7f050014;
        public static final int nf_no_camera=0x7f050001;
        public static final int nf_no_sdcard=0x7f050003;
        public static final int search=0x7f05000e;
        public static final int splash=0x7f050004;
        public static final int take=0x7f050002;
        public static final int thumnail=0x7f050013;
        public static final int time=0x7f050011;
    }
}
