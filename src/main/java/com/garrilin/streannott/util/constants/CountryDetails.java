package com.garrilin.streannott.util.constants;

/**
 * Countries offered at registration. {@link #country} and {@link #code} are parallel: code[i] is
 * the international dialling prefix of country[i], put in front of the phone number.
 */
public class CountryDetails {

    public static final String[] country = {
            "Argentina", "Australia", "Austria", "Belgium", "Brazil", "Canada", "Chile", "China",
            "Colombia", "Denmark", "Egypt", "Finland", "France", "Germany", "Greece", "India",
            "Ireland", "Italy", "Japan", "Mexico", "Netherlands", "New Zealand", "Norway", "Poland",
            "Portugal", "Saudi Arabia", "South Africa", "Spain", "Sweden", "Switzerland", "Turkey",
            "United Arab Emirates", "United Kingdom", "United States"
    };

    /**
     * Keep this order in step with country: an entry added to one array alone shifts every later
     * prefix. Canada and United States share +1.
     */
    public static final String[] code = {
            "+54", "+61", "+43", "+32", "+55", "+1", "+56", "+86",
            "+57", "+45", "+20", "+358", "+33", "+49", "+30", "+91",
            "+353", "+39", "+81", "+52", "+31", "+64", "+47", "+48",
            "+351", "+966", "+27", "+34", "+46", "+41", "+90",
            "+971", "+44", "+1"
    };
}
