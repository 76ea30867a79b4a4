/*
 * Keeps each service number's menu string in SharedPreferences, keyed by account id, in a file
 * named after the current backend host so each environment keeps its own data. The static
 * preferences and editor are created on first use.
 */
package com.ixtavan.tata.message.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtavan.tata.library.http.BackendEnv;

public class ServiceNumMenuSPHelper{
    private static final String NAME = "ServiceNumMenu";
    private static SharedPreferences mSharedPreferences;
    private static SharedPreferences.Editor mEditor;

    public static void init(Context context) {
        // The file name is "ServiceNumMenu_" plus the host enum's name, taken once at init; a
        // later host change keeps using this file.
        mSharedPreferences = context.getSharedPreferences(NAME + "_" + BackendEnv.getInstance().getHOST().name(), Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    public static void addServiceNumInfo(Context context,String accountId,String menuString) {
        if(mSharedPreferences == null){
            init(context);
        }
        mEditor.putString(accountId, menuString);
        // commit writes to disk synchronously before returning.
        mEditor.commit();
    }


    public static String getServiceNumInfo(Context context, String accountId) {
        if(mSharedPreferences == null){
            init(context);
        }
        // An account with no stored menu returns "".
        return mSharedPreferences.getString(accountId, "");
    }
}
