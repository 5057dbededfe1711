package net.solvolio.hauntedpoker;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int arrowdown=0x7f020000;
        public static final int arrowup=0x7f020001;
        public static final int blank=0x7f020002;
        public static final int card_backside=0x7f020003;
        public static final int card_clubs_10=0x7f020004;
        public static final int card_clubs_2=0x7f020005;
        public static final int card_clubs_3=0x7f020006;
        public static final int card_clubs_4=0x7f020007;
        public static final int card_clubs_5=0x7f020008;
        public static final int card_clubs_6=0x7f020009;
        public static final int card_clubs_7=0x7f02000a;
        public static final int card_clubs_8=0x7f02000b;
        public static final int card_clubs_9=0x7f02000c;
        public static final int card_clubs_a=0x7f02000d;
        public static final int card_clubs_j=0x7f02000e;
        public static final int card_clubs_k=0x7f02000f;
        public static final int card_clubs_q=0x7f020010;
        public static final int card_diamons_10=0x7f020011;
        public static final int card_diamons_2=0x7f020012;
        public static final int card_diamons_3=0x7f020013;
        public static final int card_diamons_4=0x7f020014;
        public static final int card_diamons_5=0x7f020015;
        public static final int card_diamons_6=0x7f020016;
        public static final int card_diamons_7=0x7f020017;
        public static final int card_diamons_8=0x7f020018;
        public static final int card_diamons_9=0x7f020019;
        public static final int card_diamons_a=0x7f02001a;
        public static final int card_diamons_j=0x7f02001b;
        public static final int card_diamons_k=0x7f02001c;
        public static final int card_diamons_q=0x7f02001d;
        public static final int card_hearts_10=0x7f02001e;
        public static final int card_hearts_2=0x7f02001f;
        public static final int card_hearts_3=0x7f020020;
        public static final int card_hearts_4=0x7f020021;
        public static final int card_hearts_5=0x7f020022;
        public static final int card_hearts_6=0x7f020023;
        public static final int card_hearts_7=0x7f020024;
        public static final int card_hearts_8=0x7f020025;
        public static final int card_hearts_9=0x7f020026;
        public static final int card_hearts_a=0x7f020027;
        public static final int card_hearts_j=0x7f020028;
        public static final int card_hearts_k=0x7f020029;
        public static final int card_hearts_q=0x7f02002a;
        public static final int card_spades_10=0x7f02002b;
        public static final int card_spades_2=0x7f02002c;
        public static final int card_spades_3=0x7f02002d;
        public static final int card_spades_4=0x7f02002e;
        public static final int card_spades_5=0x7f02002f;
        public static final int card_spades_6=0x7f020030;
        public static final int card_spades_7=0x7f020031;
        public static final int card_spades_8=0x7f020032;
        public static final int card_spades_9=0x7f020033;
        public static final int card_spades_a=0x7f020034;
        public static final int card_spades_j=0x7f020035;
        public static final int card_spades_k=0x7f020036;
        public static final int card_spades_q=0x7f020037;
        public static final int disconnected=0x7f020038;
        public static final int gamebackground=0x7f020039;
        public static final int gameoutofsync=0x7f02003a;
        public static final int icon=0x7f02003b;
        public static final int loading=0x7f02003c;
        public static final int menubackground=0x7f02003d;
        public static final int menuitem1=0x7f02003e;
        public static final int menuitem2=0x7f02003f;
        public static final int menuitem4=0x7f020040;
        public static final int menuitem5=0x7f020041;
        public static final int menuitem5_disabled=0x7f020042;
        public static final int menuitem6=0x7f020043;
        public static final int menuitem6_disabled=0x7f020044;
        public static final int menuitem7=0x7f020045;
        public static final int menuitem7_disabled=0x7f020046;
        public static final int menuitem8=0x7f020047;
        public static final int menuitem8_disabled=0x7f020048;
        public static final int menuitem9=0x7f020049;
        public static final int menuitem9_disabled=0x7f02004a;
        public static final int menutext=0x7f02004b;
        public static final int mutesound_off=0x7f02004c;
        public static final int mutesound_on=0x7f02004d;
        public static final int onlinegame=0x7f02004e;
        public static final int raindrop0=0x7f02004f;
        public static final int raindrop1=0x7f020050;
        public static final int raindrop2=0x7f020051;
        public static final int raindrop3=0x7f020052;
        public static final int raindrop4=0x7f020053;
        public static final int rules=0x7f020054;
        public static final int selectgametype=0x7f020055;
        public static final int selectspells=0x7f020056;
    }
    public static final class id {
        public static final int cancel=0x7f060006;
        public static final int hauntedpokerlabel=0x7f060000;
        public static final int login=0x7f060005;
        public static final int passwordentry=0x7f060003;
        public static final int passwordlabel=0x7f060004;
        public static final int pgcancel=0x7f06000d;
        public static final int pggamenameentry=0x7f06000a;
        public static final int pggamenamelabel=0x7f060009;
        public static final int pghauntedpokerlabel=0x7f060008;
        public static final int pgsearch=0x7f06000c;
        public static final int regcancel=0x7f060013;
        public static final int reghauntedpokerlabel=0x7f06000e;
        public static final int register=0x7f060007;
        public static final int regpasswordentry=0x7f06000b;
        public static final int regpasswordlabel=0x7f060011;
        public static final int regregister=0x7f060012;
        public static final int regusernameentry=0x7f060010;
        public static final int regusernamelabel=0x7f06000f;
        public static final int usernameentry=0x7f060002;
        public static final int usernamelabel=0x7f060001;
    }
    public static final class layout {
        public static final int login=0x7f030000;
        public static final int main=0x7f030001;
        public static final int privategame=0x7f030002;
        public static final int registration=0x7f030003;
    }
    public static final class raw {
        public static final int evillaugh=0x7f040000;
        public static final int rain=0x7f040001;
        public static final int thunder1=0x7f040002;
        public static final int thunder2=0x7f040003;
        public static final int wind=0x7f040004;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
}
