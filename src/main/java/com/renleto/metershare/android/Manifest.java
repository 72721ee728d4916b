/*
 * Holds two custom permission name strings as constants in a nested permission class for use in
 * code.
 */
package com.renleto.metershare.android;

/** Permission names declared by the application */
public final class Manifest 
{
    public static final class permission 
    {
        public static final String MAPS_RECEIVE="com.renleto.metershare.android.permission.MAPS_RECEIVE";
        public static final String C2D_MESSAGE="com.renleto.metershare.android.permission.C2D_MESSAGE";
    }
}
