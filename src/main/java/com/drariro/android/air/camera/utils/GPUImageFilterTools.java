package com.drariro.android.air.camera.utils;

public class GPUImageFilterTools {
    /**
     * The filter presets: NORMAL is the unfiltered photo, each ACV_* a tone curve.
     */
    public enum FilterType {
        NORMAL, ACV_AIMEI, ACV_DANLAN, ACV_DANHUANG, ACV_FUGU, ACV_GAOLENG, ACV_HUAIJIU, ACV_JIAOPIAN,
        ACV_KEAI, ACV_LOMO, ACV_MORENJIAQIANG, ACV_NUANXIN, ACV_QINGXIN, ACV_RIXI, ACV_WENNUAN
    }
}
