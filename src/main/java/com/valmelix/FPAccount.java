package com.valmelix;

import android.content.ContentValues;

/**
 * Account types in what the app sends to content providers. This build does not rename the app,
 * so its account types are the ones on the device (see ForgeUtils.translateAccountType).
 */
public final class FPAccount {

    private static final String ACCOUNT_TYPE = "account_type";

    private FPAccount() {
    }

    /** The selection as the provider takes it; the account types in it are the device's already. */
    public static String transformSelection(String selection, String[] selectionArgs) {
        return selection;
    }

    public static ContentValues transformValues(ContentValues values) {
        translateValues(values);
        return values;
    }

    /** Puts the device's account type in place of the app's, in place. */
    public static void translateValues(ContentValues values) {
        if (values != null && values.containsKey(ACCOUNT_TYPE)) {
            values.put(ACCOUNT_TYPE, ForgeUtils.translateAccountType(values.getAsString(ACCOUNT_TYPE)));
        }
    }
}
