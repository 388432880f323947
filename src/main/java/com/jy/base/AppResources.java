/*
 * Holds string resource ids as int constants in a nested class; every value but one is fixed in
 * its declaration, while confirm gets its value in the static initializer.
 */
package com.jy.base;

/**
 * String resource ids
 */

public final class AppResources
{
    /**
     * Nested holder reached as AppResources.Strings; it has no methods, only the id fields.
     */
    public static final class Strings
    {

        /**
         * These two values continue directly after the last id of the abc_ run below, so order in
         * the source does not follow order of value.
         */
        public static final int search_menu_title = 2131296275;
        public static final int status_bar_notification_info_overflow = 2131296276;

        /**
         * Each of these is a compile-time constant, so the compiler copies the value into any
         * class that reads it; after changing a value, recompile the readers or they keep the old
         * number.
         */
        public static final int abc_action_bar_home_description = 2131296256;
        public static final int abc_action_bar_home_description_format = 2131296257;
        public static final int abc_action_bar_home_subtitle_description_format = 2131296258;
        public static final int abc_action_bar_up_description = 2131296259;
        public static final int abc_action_menu_overflow_description = 2131296260;
        public static final int abc_action_mode_done = 2131296261;
        public static final int abc_activity_chooser_view_see_all = 2131296262;
        public static final int abc_activitychooserview_choose_application = 2131296263;
        public static final int abc_capital_off = 2131296264;
        public static final int abc_capital_on = 2131296265;
        public static final int abc_search_hint = 2131296266;
        public static final int abc_searchview_description_clear = 2131296267;
        public static final int abc_searchview_description_query = 2131296268;
        public static final int abc_searchview_description_search = 2131296269;
        public static final int abc_searchview_description_submit = 2131296270;
        public static final int abc_searchview_description_voice = 2131296271;
        public static final int abc_shareactionprovider_share_with = 2131296272;
        public static final int abc_shareactionprovider_share_with_application = 2131296273;
        public static final int abc_toolbar_collapse_description = 2131296274;
        /**
         * Blank final: declared without a value and set once in the static block, so it is not a
         * constant expression, is read from the field at run time, and cannot serve as a switch
         * case label the way the others can.
         */
        public static final int confirm;


        /**
         * From here to app_name each value is one more than the line above; a duplicate value
         * would make two names point to the same resource.
         */
        public static final int strNetworkTipsCancelBtn = 2131296526;
        public static final int strNetworkTipsConfirmBtn = 2131296527;
        public static final int strNetworkTipsMessage = 2131296528;
        public static final int strNetworkTipsTitle = 2131296529;
        public static final int strNotificationClickToContinue = 2131296530;
        public static final int strNotificationClickToInstall = 2131296531;
        public static final int strNotificationClickToRetry = 2131296532;
        public static final int strNotificationClickToView = 2131296533;
        public static final int strNotificationDownloadError = 2131296534;
        public static final int strNotificationDownloadSucc = 2131296535;
        public static final int strNotificationDownloading = 2131296536;
        public static final int strNotificationHaveNewVersion = 2131296537;
        public static final int strToastCheckUpgradeError = 2131296538;
        public static final int strToastCheckingUpgrade = 2131296539;
        public static final int strToastYourAreTheLatestVersion = 2131296540;
        public static final int strUpgradeDialogCancelBtn = 2131296541;
        public static final int strUpgradeDialogContinueBtn = 2131296542;
        public static final int strUpgradeDialogFeatureLabel = 2131296543;
        public static final int strUpgradeDialogFileSizeLabel = 2131296544;
        public static final int strUpgradeDialogInstallBtn = 2131296545;
        public static final int strUpgradeDialogRetryBtn = 2131296546;
        public static final int strUpgradeDialogUpdateTimeLabel = 2131296547;
        public static final int strUpgradeDialogUpgradeBtn = 2131296548;
        public static final int strUpgradeDialogVersionLabel = 2131296549;
        public static final int abc_font_family_body_1_material = 2131296550;
        public static final int abc_font_family_body_2_material = 2131296551;
        public static final int abc_font_family_button_material = 2131296552;
        public static final int abc_font_family_caption_material = 2131296553;
        public static final int abc_font_family_display_1_material = 2131296554;
        public static final int abc_font_family_display_2_material = 2131296555;
        public static final int abc_font_family_display_3_material = 2131296556;
        public static final int abc_font_family_display_4_material = 2131296557;
        public static final int abc_font_family_headline_material = 2131296558;
        public static final int abc_font_family_menu_material = 2131296559;
        public static final int abc_font_family_subhead_material = 2131296560;
        public static final int abc_font_family_title_material = 2131296561;
        public static final int app_name = 2131296562;

        static {
            // The only assignment confirm may get; a static blank final assigned twice, or never,
            // fails to compile.
            confirm = 2131296567;
        }
    }
}
