package com.LorneVia.ChineseChess;

public final class R {
    public static final class drawable {
        public static final int app_banner=0x7f010000;
        public static final int app_icon=0x7f010001;
        public static final int ba=0x7f010002;
        public static final int bb=0x7f010003;
        public static final int bc=0x7f010004;
        public static final int bk=0x7f010005;
        public static final int bn=0x7f010006;
        public static final int bp=0x7f010007;
        public static final int br=0x7f010008;
        public static final int btn_search=0x7f010009;
        public static final int btn_search_nor=0x7f01000a;
        public static final int btn_search_pre=0x7f01000b;
        public static final int filedialog_folder=0x7f01000c;
        public static final int filedialog_folder_up=0x7f01000d;
        public static final int filedialog_root=0x7f01000e;
        public static final int img_close=0x7f01000f;
        public static final int pgn=0x7f010010;
        public static final int progress_bar_drawable=0x7f010011;
        public static final int ra=0x7f010012;
        public static final int rb=0x7f010013;
        public static final int rc=0x7f010014;
        public static final int rect=0x7f010015;
        public static final int rk=0x7f010016;
        public static final int rn=0x7f010017;
        public static final int rp=0x7f010018;
        public static final int rr=0x7f010019;
        public static final int white=0x7f01001a;
        public static final int xqf=0x7f01001b;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int activity_webview=0x7f030001;
        public static final int auto_compleate_item=0x7f030002;
        public static final int filedialog=0x7f030003;
        public static final int list_filedialog_item=0x7f030004;
        public static final int list_item_longclicked_img=0x7f030005;
        public static final int setting=0x7f030006;
        public static final int top_setting=0x7f030007;
    }
    public static final class id {
        public static final int Go=0x7f020000;
        public static final int GoToAPP=0x7f020001;
        public static final int MovePiece=0x7f020002;
        public static final int OK=0x7f020003;
        public static final int Rename=0x7f020004;
        public static final int ShowPiece=0x7f020005;
        public static final int Undo=0x7f020006;
        public static final int adview_container=0x7f020007;
        public static final int buttonList=0x7f020008;
        public static final int fileName=0x7f020009;
        public static final int filedialogitem_img=0x7f02000a;
        public static final int filedialogitem_name=0x7f02000b;
        public static final int filedialogitem_path=0x7f02000c;
        public static final int item_longclicked_saveImage=0x7f02000d;
        public static final int item_longclicked_viewImage=0x7f02000e;
        public static final int listView=0x7f02000f;
        public static final int relativeLayout=0x7f020010;
        public static final int title=0x7f020011;
        public static final int titleList=0x7f020012;
        public static final int u3d_layout=0x7f020013;
        public static final int vw1=0x7f020014;
        public static final int web=0x7f020015;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
    }
    public static final class style {
        public static final int UnityThemeSelector=0x7f050000;
    }
}
