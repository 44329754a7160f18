/*
 * Picks one of six server environments and hands back that environment's home page URLs.
 * SERVER_TYPE is a mutable static: left unset it is 0, which is PRD. getHomeUrls maps it to an
 * array through a ternary chain, and isProduct tests it against PRD. Each array holds the same
 * five forms of one host: the app_login page, the root with and without a slash, and /main with
 * and without a slash.
 */
package com.galbedor.shoes.tools.consts;

public class ENVIRONMENTS {
    // Server Type (defaults to PRD)
    public static int SERVER_TYPE;
    /**
     * These codes are what SERVER_TYPE is compared against; PRD being 0 is what makes an unset
     * SERVER_TYPE mean production.
     */
    public final static int PRD = 0;  // production
    public final static int STG = 1;  // staging
    public final static int DEV = 2;  // development
    public final static int EXT = 3;  // external server
    public final static int BIG = 4;  // big wave site
    public final static int PRT = 5;  // production test server

    // Web url Type
    // 1. Product Site
    public static String PRD_HOME_URLS[] = {"https://shoes.example/app_login", "https://shoes.example/"
            , "https://shoes.example", "https://shoes.example/main", "https://shoes.example/main/"};

    // 2. Staging Site(Business)
    public static String STG_HOME_URLS[] = {"https://bud.shoes.example/app_login", "https://bud.shoes.example/"
            , "https://bud.shoes.example", "https://bud.shoes.example/main", "https://bud.shoes.example/main/"};

    // 3. Develop Site(Development)
    public static String DEV_HOME_URLS[] = {"https://cass.shoes.example/app_login", "https://cass.shoes.example/"
            , "https://cass.shoes.example", "https://cass.shoes.example/main", "https://cass.shoes.example/main/"};

    // 4. Develop Site(External)
    public static String EXT_HOME_URLS[] = {"https://terra.shoes.example/app_login", "https://terra.shoes.example/"
            , "https://terra.shoes.example", "https://terra.shoes.example/main", "https://terra.shoes.example/main/"};

    // 5. Develop Site(Big Wave)
    public static String BIG_HOME_URLS[] = {"https://bigwave.shoes.example/app_login", "https://bigwave.shoes.example/"
            , "https://bigwave.shoes.example", "https://bigwave.shoes.example/main", "https://bigwave.shoes.example/main/"};

    // 6. Production test Site
    public static String PRT_HOME_URLS[] = {"https://prodtest.shoes.example/app_login", "https://prodtest.shoes.example/"
            , "https://prodtest.shoes.example", "https://prodtest.shoes.example/main", "https://prodtest.shoes.example/main/"};

    /**
     * Unlike the URL arrays, this scheme prefix is final; it ends in "?", so anything appended
     * after it forms the query part.
     */
    public static final String DISCORD_RETURN_URL_PRFIX = "shoesapp://discord_auth?";

    public static String[] getHomeUrls() {
        // A value that matches nothing, such as 0 or an out-of-range 9, falls through to
        // PRD_HOME_URLS. The shared array itself is returned, not a copy.
        return SERVER_TYPE == STG ? STG_HOME_URLS :
                SERVER_TYPE == DEV ? DEV_HOME_URLS :
                        SERVER_TYPE == EXT ? EXT_HOME_URLS :
                                SERVER_TYPE == BIG ? BIG_HOME_URLS :
                                        SERVER_TYPE == PRT ? PRT_HOME_URLS : PRD_HOME_URLS;
    }

    public static boolean isProduct() {
        // True only for 0, so the production test server PRT (5) counts as not production here.
        return SERVER_TYPE == PRD;
    }
}
