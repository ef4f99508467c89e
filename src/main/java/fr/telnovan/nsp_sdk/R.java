package fr.telnovan.nsp_sdk;

/**
 * Resource ids passed to Context.getString. They must match the string table packaged with the
 * app.
 */
public final class R {

    public static final class string {

        public static int GeozoneRefreshInterval = 0x76010000;
        public static int SameBeaconRetransmitInterval = 0x76010001;
        public static int defaultConfigurationUrl = 0x76010002;
        public static int defaultUUID = 0x76010003;
        public static int defaultUrl = 0x76010004;
        public static int lastContent = 0x76010005;
        public static int local_pref_key = 0x76010006;
        public static int pushURL = 0x76010007;
        public static int trackerHeapSizeMax = 0x76010008;
        public static int trackerTimeout = 0x76010009;
        public static int trackerURL = 0x7601000a;
        public static int userUUID = 0x7601000b;
    }
}
