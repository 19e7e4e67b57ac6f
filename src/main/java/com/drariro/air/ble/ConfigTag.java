package com.drariro.air.ble;

/**
 * Band settings and device controls. The value is the two-byte tag id that the band uses:
 * 0x9Exx for settings (read and written with command 0x9E), 0x90xx to 0x92xx for controls.
 */
public enum ConfigTag {
    TAG_COMMON(0),
    TAG_USER_SEX(0x9E03),
    TAG_USER_STEPLEN(0x9E04),
    TAG_MSG_VIBRATE(0x9E05),
    TAG_ALARM(0x9E07),
    TAG_USER_AGE(0x9E08),
    TAG_OLED_LIGHT(0x9E0A),
    TAG_DISPLAY_LIGHT(0x9E0D),
    TAG_ANTILOST_DELAY(0x9E0F),
    TAG_ANTILOST_ENABLE(0x9E10),
    TAG_DEVICE_ID(0x9E15),
    TAG_SOFTWARE_VEERSION(0x9E16),
    TAG_HARDWARE_VERSION(0x9E17),
    TAG_LIGHT_ENABLE(0x9E24),
    TAG_PRESS_VIBRATE(0x9E25),
    TAG_ACNS_FLITER(0x9E29),
    TAG_BT_BROADCAST_HZ(0x9E30),
    TAG_HEARTRATE_AUTO_WORK(0x9E31),
    TAG_IBEACON_UUID(0x9E32),
    TAG_IBEACON_MAJOR(0x9E33),
    TAG_IBEACON_MINOR(0x9E34),
    TAG_BT_POWER(0x9E35),
    TAG_DEBUG_RECHARGE(0x9E36),
    TAG_CTRL_SEPOWER(0x9E3A),
    TAG_MATH_EXPIRE(0x9E50),
    TAG_CTRL_CALLPHONE(0x9004),
    TAG_CTRL_SHUTDOWN(0x9200);

    public int value;

    ConfigTag(int value) {
        this.value = value;
    }

    /** The tag with this id; TAG_COMMON for an id that has no name. */
    public static ConfigTag getEmun(int value) {
        for (ConfigTag tag : values()) {
            if (tag != TAG_COMMON && tag.value == value) {
                return tag;
            }
        }

        return TAG_COMMON;
    }
}
