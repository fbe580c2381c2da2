package com.google.android.gms.plus;

public final class R {
    public final static class drawable {
        private drawable() {
        }

        public static final int ic_plusone_medium_off_client = 2131231235;
        public static final int ic_plusone_small_off_client = 2131231236;
        public static final int ic_plusone_standard_off_client = 2131231237;
        public static final int ic_plusone_tall_off_client = 2131231238;
    }

    private R() {
    } 
}
