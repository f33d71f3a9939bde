package com.quarovia.logoquiz2;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int botton_selector=0x7f020000;
        public static final int greenlock=0x7f020001;
        public static final int ic_launcher=0x7f020002;
        public static final int icon=0x7f020003;
        public static final int kp_close=0x7f020004;
        public static final int kp_notification_bg_portrait=0x7f020005;
        public static final int kp_spinner_bg=0x7f020006;
        public static final int redlock=0x7f020007;
        public static final int xgreenlock=0x7f020008;
        public static final int xicon=0x7f020009;
    }
    public static final class id {
        public static final int ObneMexLockIcon=0x7f070025;
        public static final int ObneMexMessage=0x7f070027;
        public static final int ObneMexTitle=0x7f070026;
        public static final int button0=0x7f070009;
        public static final int button1=0x7f070000;
        public static final int button2=0x7f070001;
        public static final int button3=0x7f070002;
        public static final int button4=0x7f070003;
        public static final int button5=0x7f070004;
        public static final int button6=0x7f070005;
        public static final int button7=0x7f070006;
        public static final int button8=0x7f070007;
        public static final int button9=0x7f070008;
        public static final int buttona=0x7f070014;
        public static final int buttonb=0x7f070021;
        public static final int buttonbs=0x7f070024;
        public static final int buttonc=0x7f07001f;
        public static final int buttond=0x7f070016;
        public static final int buttone=0x7f07000c;
        public static final int buttonf=0x7f070017;
        public static final int buttong=0x7f070018;
        public static final int buttonh=0x7f070019;
        public static final int buttoni=0x7f070011;
        public static final int buttonj=0x7f07001a;
        public static final int buttonk=0x7f07001b;
        public static final int buttonl=0x7f07001c;
        public static final int buttonm=0x7f070023;
        public static final int buttonn=0x7f070022;
        public static final int buttono=0x7f070012;
        public static final int buttonp=0x7f070013;
        public static final int buttonq=0x7f07000a;
        public static final int buttonr=0x7f07000d;
        public static final int buttons=0x7f070015;
        public static final int buttont=0x7f07000e;
        public static final int buttonu=0x7f070010;
        public static final int buttonv=0x7f070020;
        public static final int buttonw=0x7f07000b;
        public static final int buttonx=0x7f07001e;
        public static final int buttony=0x7f07000f;
        public static final int buttonz=0x7f07001d;
    }
    public static final class layout {
        public static final int keyboard=0x7f030000;
        public static final int main=0x7f030001;
        public static final int safeappcertificate=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int b0Text=0x7f05000b;
        public static final int b1Text=0x7f050002;
        public static final int b2Text=0x7f050003;
        public static final int b3Text=0x7f050004;
        public static final int b4Text=0x7f050005;
        public static final int b5Text=0x7f050006;
        public static final int b6Text=0x7f050007;
        public static final int b7Text=0x7f050008;
        public static final int b8Text=0x7f050009;
        public static final int b9Text=0x7f05000a;
        public static final int baText=0x7f050016;
        public static final int bbText=0x7f050023;
        public static final int bbsText=0x7f050026;
        public static final int bcText=0x7f050021;
        public static final int bdText=0x7f050018;
        public static final int beText=0x7f05000e;
        public static final int bfText=0x7f050019;
        public static final int bgText=0x7f05001a;
        public static final int bhText=0x7f05001b;
        public static final int biText=0x7f050013;
        public static final int bjText=0x7f05001c;
        public static final int bkText=0x7f05001d;
        public static final int blText=0x7f05001e;
        public static final int bmText=0x7f050025;
        public static final int bnText=0x7f050024;
        public static final int boText=0x7f050014;
        public static final int bpText=0x7f050015;
        public static final int bqText=0x7f05000c;
        public static final int brText=0x7f05000f;
        public static final int bsText=0x7f050017;
        public static final int btText=0x7f050010;
        public static final int buText=0x7f050012;
        public static final int bvText=0x7f050022;
        public static final int bwText=0x7f05000d;
        public static final int bxText=0x7f050020;
        public static final int byText=0x7f050011;
        public static final int bzText=0x7f05001f;
        public static final int hello=0x7f050000;
    }
    public static final class style {
        public static final int Button=0x7f060000;
    }
    public static final class xml {
        public static final int cordova=0x7f040000;
        public static final int plugins=0x7f040001;
    }
}
