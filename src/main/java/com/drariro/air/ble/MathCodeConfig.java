package com.drariro.air.ble;

/** Which math-code data the band holds and until when. */
public class MathCodeConfig {
    private boolean hasCommonData;
    private boolean hasPersonalData;
    private String commonDate;
    private String personalDate;

    public void setHasCommonData(boolean hasCommonData) {
        this.hasCommonData = hasCommonData;
    }

    public void setHasPersonalData(boolean hasPersonalData) {
        this.hasPersonalData = hasPersonalData;
    }

    public void setVaildDate(String commonDate, String personalDate) {
        this.commonDate = commonDate;
        this.personalDate = personalDate;
    }
}
