package com.ralvelio.pakchat.Utils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

public class CountryToPhonePrefix {

    /**
     * The dialling prefix of an ISO country code, for example "pk" gives "+92". A null or unknown
     * code gives "".
     */
    public static String getPhone(String iso) {
        if (iso == null) {
            return "";
        }
        int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso.toUpperCase(Locale.US));
        return code == 0 ? "" : "+" + code;
    }
}
