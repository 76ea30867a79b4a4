/*
 * Answers the web page's "gtaccount" account calls. getUserCommonInfo reads the current user from
 * the AuthManager singleton, copies four profile fields into a JSONObject and returns it to the
 * page as a string through the callback. The remaining account actions are overridden with empty
 * bodies, so calling them neither acts nor answers the callback.
 */
package com.ixtavan.tata.common.webbrowser.hybrid.plugins;

import com.ixtavan.tata.common.user.AuthManager;
import com.ixtavan.tata.common.user.CurrentUserInfo;
import com.ixtavan.tata.common.webbrowser.hybrid.INoahContainer;
import com.callaria.noah.plugin.CallbackContext;
import com.callaria.noah.plugin.NoahArgs;
import com.callaria.noah.plugins.account.NoahAccountPlugin;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class GTAccountPlugin extends NoahAccountPlugin {

    private static final String TAG = "GTAccountPlugin";

    private INoahContainer noahContainer;

    public GTAccountPlugin(INoahContainer container) {
        noahContainer = container;
    }

    @NotNull
    @Override
    public String getServiceName() {
        // The web side addresses this plugin by this name, so changing it breaks page calls made
        // to "gtaccount".
        return "gtaccount";
    }

    @Override
    public void getUserCommonInfo(@NotNull NoahArgs noahArgs, @NotNull CallbackContext callbackContext) {
        // Precondition: a user must be signed in, because info is read with no null check before
        // its getters are called.
        CurrentUserInfo info = AuthManager.getInstance().getCurrentUserInfo();
        // Keys are name, avatar, displayNumber and department, in that order; an absent value from
        // a getter leaves its key out, since JSONObject.put with null removes the key.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", info.getName());
            jsonObject.put("avatar", info.getAvatar());
            jsonObject.put("displayNumber", info.getDisplayNumber());
            jsonObject.put("department", info.getDepartment());
        } catch (JSONException e) {
            // put throws JSONException only for a null key or a non-finite number; the rethrow
            // makes such a case crash the call rather than return a partial object.
            throw new RuntimeException(e);
        }
        // The page receives a serialized JSON string, not an object, so it has to parse the result
        // itself.
        callbackContext.success(jsonObject.toString());
    }

    @Override
    public void switchAccounts(@NotNull NoahArgs noahArgs, @NotNull CallbackContext callbackContext) {

    }

    @Override
    public void userLogin(@NotNull NoahArgs noahArgs, @NotNull CallbackContext callbackContext) {

    }

    @Override
    public void userLoginError(@NotNull NoahArgs noahArgs, @NotNull CallbackContext callbackContext) {

    }

    @Override
    public void userLogout(@NotNull NoahArgs noahArgs, @NotNull CallbackContext callbackContext) {

    }

    @Override
    public void saveDataToLocal(@NotNull NoahArgs noahArgs, @NotNull CallbackContext callbackContext) {

    }

    @Override
    public void unSaveDataToLocal(@NotNull NoahArgs noahArgs, @NotNull CallbackContext callbackContext) {

    }
}
