/*
 * Holds setting key names; the card keys serve as prefixes with a code appended.
 */
package com.drariro.android.air.net;

public class SettingKeys {
    public static String locationLatitudeKey = "location_la";

    public static String locationLongitudeKey = "location_lo";

    public static String cardValueKey = "card_value";

    public static String cardNoKey = "card_no";

    public static String wechatUploadKey = "wechat_upload";
}
