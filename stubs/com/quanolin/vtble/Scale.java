// Stand-in for the scale vendor SDK's Scale class (the SDK cannot be had): the result enums
// that its formula classes return.
package com.quanolin.vtble;

public class Scale {
    public static class ScaleInfo {
        public enum ObesityLevel {
            VT_OBESITY_LEVEL_NORMAL, VT_OBESITY_LEVEL_OVERWEIGHT, VT_OBESITY_LEVEL_MILD,
            VT_OBESITY_LEVEL_MODERATE, VT_OBESITY_LEVEL_SEVERE, VT_OBESITY_LEVEL_MORBID
        }

        public enum BodyShape {
            VT_BODY_SHAPE_INVALID, VT_BODY_SHAPE_SLENDER, VT_BODY_SHAPE_LEAN, VT_BODY_SHAPE_WELL_BUILT,
            VT_BODY_SHAPE_SLIM, VT_BODY_SHAPE_FIT, VT_BODY_SHAPE_ATHLETIC, VT_BODY_SHAPE_HIDDEN_FAT,
            VT_BODY_SHAPE_CHUBBY, VT_BODY_SHAPE_BEEFY
        }

        public enum NutritionState {
            VT_NUTRITRUE_STATE_SEVERELY_MALNUTRITION, VT_NUTRITRUE_STATE_MODERATE_MALNUTRITION,
            VT_NUTRITRUE_STATE_MALNUTRITION, VT_NUTRITRUE_STATE_NORMAL, VT_NUTRITRUE_STATE_OVERNUTRITION,
            VT_NUTRITRUE_STATE_SEVERLY_OVERNUTRITION
        }
    }
}
