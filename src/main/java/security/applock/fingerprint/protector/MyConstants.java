/*
 * Groups constants into nested static classes, so callers reach each value by a qualified path
 * such as MyConstants.BatteryLocker.Setting.removeAds. The groups hold test switches, ad placement
 * strings and cache file names, event name strings, handler message codes and battery states, an
 * action string, setting names and config keys. No group holds state or methods. Every member is a
 * static final primitive or String set to a literal, so the compiler copies each value into the
 * classes that read it, and a changed value reaches those readers only when they are rebuilt too.
 */
package security.applock.fingerprint.protector;

public final class MyConstants {

    public static final class AppConfig{
        /**
         * Fixed at 5 for a build; as a compile-time constant it cannot be changed at run time
         * without recompiling its readers.
         */
        public static final int MaxNativeAdsManagerLoadOneTime = 5;
    }


    public static final class Config{
        /**
         * All seven switches are false. Because they are constant booleans, code guarded by an if
         * on one of them can be left out by the compiler, so flipping one takes a rebuild rather
         * than a setting change.
         */
        public static final class Test {
            public static final boolean isTest = false;
            public static final boolean isLogOn = false;
            public static final boolean isWTFOk = false;
            public static final boolean isBgiTestOn = false;
            /**
             * The three force flags are each false here, and nothing in this class keeps more than
             * one of them from being set true at once.
             */
            public static final boolean isABTestForce_A = false;
            public static final boolean isABTestForce_B = false;
            public static final boolean isABTestForce_C = false;
        }
    }

    /**
     * Four of the five groups carry a cacheFileName, and all four names are distinct, which keeps
     * each group's cache separate by name. Charging has placement strings only.
     */
    public static final class FB_Configs {
        public static final class LockScreen {
            public static final String ecpm = "";
            public static final String fillrate = "";
            public static final String cacheFileName = "fbad_LockScreen";
        }

        public static final class NotifyBoost {
            public static final String ecpm = "YOUR_FB_PLACEMENT_ID_NOTIFY_BOOST_ECPM";
            public static final String fillRate = "YOUR_FB_PLACEMENT_ID_NOTIFY_BOOST_FILLRATE";
            /**
             * NotifyBoost uses 1 and Notify uses 2. The two ids must stay different, or the two
             * could not be told apart by id.
             */
            public static final int notifyId = 1;
            public static final String cacheFileName = "fbad_NotifyBoost";
        }

        public static final class Notify {
            public static final String ecpm = "YOUR_FB_PLACEMENT_ID_NOTIFY_ECPM";
            public static final String fillRate = "YOUR_FB_PLACEMENT_ID_NOTIFY_FILLRATE";
            public static final String cacheFileName = "fbad_Notify";
            public static final int notifyId = 2;
        }

        public static final class Charging {
            public static final String ecpm = "YOUR_FB_PLACEMENT_ID_CHARGING_ECPM";
            public static final String fillRate = "YOUR_FB_PLACEMENT_ID_CHARGING_FILLRATE";
        }

        public static final class Interstial {
            public static final String ecpm = "YOUR_FB_PLACEMENT_ID_INTERSTITIAL_ECPM";
            public static final String fillrate = "YOUR_FB_PLACEMENT_ID_INTERSTITIAL_FILLRATE";
            public static final String cacheFileName = "iad_cache";
        }
    }

    /**
     * Event names are built as class name, underscore, method name. For example, PowerReceiver
     * with onReceive gives PowerReceiver_onReceive, and the Service entry adds a Service_ prefix
     * so it differs from LockScreenReceiver's name.
     */
    public static final class UmEvent {
        public static final class Receiver {
            public static final class PowerReceiver {
                public static final String onReceive = "PowerReceiver_onReceive";
            }

            public static final class LockScreenReceiver {
                public static final String onReceive = "LockScreenReceiver_onReceive";
            }

            public static final class BoostReceiver {
                public static final String onReceive = "BoostReceiver_onReceive";
            }
        }

        public static final class Service {
            public static final class LockScreen {
                public static final String onReceive = "Service_LockScreen_onReceive";
            }
        }
    }


    public static final class BatteryLocker {

        public static final class HanlderMsg {
            /**
             * Two value sets share this class: handler message codes (1 and 8 to 11) and battery
             * status values (1 to 5). updateDate and BATTERY_STATUS_UNKNOWN are both 1, so a
             * single switch cannot tell the two sets apart.
             */
            public static final class BatterScreen{
                public static final int updateDate = 1;
                public static final int cacheImageDownloadFinished = 8;
                public static final int fbAdLoadFinished = 9;
                public static final int removeAds = 10;
                public static final int admobAdLoadFinished = 11;
                /**
                 * This state indicates that the battery is now charging, i.e.: the wire has been connected
                 * to the phone and power is being transferred.
                 */
                public static final int  BATTERY_STATUS_CHARGING = 2;

                /**
                 * This state indicates that we are now plugged in to a power
                 * source but are not charging the battery.  This is a very rare
                 * status which means the battery temperature or voltage levels
                 * are outside of safe limits.
                 */
                public static final int BATTERY_STATUS_NOT_CHARGING = 4;

                /**
                 * This state indicates that we are now disconnected from the power
                 * source.
                 */
                public static final int BATTERY_STATUS_DISCHARGING = 3;

                /**
                 * This state indicates that the battery is now fully charged.
                 */
                public static final int BATTERY_STATUS_FULL = 5;

                /**
                 * This state indicates that we were unable to read the current
                 * state.
                 */
                public static final int BATTERY_STATUS_UNKNOWN = 1;

            }

            /**
             * Only 1 and 2 are defined, so an int left at its default of 0 matches neither
             * constant.
             */
            public static final class Status {
                public static final int isPowerConnected = 1;
                public static final int notPowerConnected = 2;
            }
        }

        /**
         * Unlike Status, these values start at 0, so an int left at its default reads as
         * no_charge.
         */
        public static final class StatusType {
            public static final int no_charge = 0;
            public static final int fast_charge = 1;
            public static final int full_charge = 2;
            public static final int trickle_charge = 3; //涓流
        }

        public static final class Action{
            /**
             * Senders and receivers that read this constant stay matched after a change only if
             * both are rebuilt, since each gets its own copy of the string.
             */
            public static final String startservice = "com.common.sdk.startservice";
        }

        public static final class ReceiverExtra {
            public static final String powerConnect = "power_connect";
        }

        public static final class Setting{
            public static final String disableLocker = "disableLocker";
            public static final String removeAds = "removeAds";
        }
    }

    public static final class UmengConfig {
        public static final class AppConfig {
            /**
             * Each value is a key string, and changing its text, including spellings such as
             * push_ad_deley, makes it a different key. The root value is the name of the group
             * these keys sit under.
             */
            public static final String root = "config";
            public static final String push_ad_interval = "push_ad_interval";
            public static final String push_ad_deley = "push_ad_deley";
            public static final String push_boost_delay = "push_boost_delay";
            public static final String push_boost_interval = "push_boost_interval";
            public static final String io_ad_p = "io_ad_p";
            public static final String io_ad_b = "io_ad_b";
            public static final String io_ad_pr = "io_ad_pr";
            public static final String lock_after_launch = "lock_after_launch";
            public static final String lock_remove_ads_term = "lock_remove_ads_term";
            public static final String is_myserver_open = "is_myserver_open";


            public static final class LockAppAd{
                /**
                 * This nested group has its own root, lockApp, and its isOpen and showRate key
                 * strings are separate from the outer group's keys.
                 */
                public static final String root = "lockApp";
                public static final String isOpen = "isOpen";
                public static final String showRate = "showRate";
            }
        }
    }

}
