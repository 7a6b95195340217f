/*
 * Looks up a test title by position in the ft_titles string array; an index outside the array
 * throws ArrayIndexOutOfBoundsException.
 */
package com.syrarix.fingerprint_factorytest.resource;

import android.content.Context;

import com.syrarix.fingerprint_factorytest.R;

public class FactoryTestResource {

    public static String getTestTitle(Context ctx, int index) {
        String[] titles = ctx.getResources().getStringArray(R.array.ft_titles);
        return titles[index];
    }
}
