package com.velnemex.prosehat.app;

import com.velnemex.prosehat.model.Shipping;

import java.util.ArrayList;

/**
 * State shared between screens while the app runs.
 */
public class AppConstans {
    /** Position picked on the map (Maps_Activity) for the address form; 0 when none. */
    public static double lat = 0.0;
    public static double lng = 0.0;

    /** Shipping options of the last cart checkout. */
    public static ArrayList<Shipping> shippingsList = new ArrayList<>();

    /** False while CountdownService counts down to the next allowed SMS code request. */
    public static boolean is_can_resend = true;

    /** An order opened with directPayment "yes" jumps to its payment only the first time. */
    public static boolean is_first_time_direct_payment = true;

    /** Catalogue query parts picked in the pop-up filters (CatalogPopUpActivity). */
    public static String filter_deeplink = "";
    public static String sort_deeplink = "";
    public static String kategori_deeplink = "";

    public static boolean isActive_drugsActivity = false;

    /** Search text handed to the catalogue list; null when none. */
    public static String query_search = null;

    /** District the vaccine doctors were searched in; null when none. */
    public static String selected_district = null;
}
