// Stand-in for the VK SDK (served by no registry here; no VK server is here): sign-in is asked of
// the VK sign-in screen, started for a result, and the session is the token that it answered with.
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.vk.sdk.api.VKError;

public class VKSdk {
    public static final String ACTION_SIGN_IN = "com.vk.sdk.SIGN_IN";
    public static final String EXTRA_TOKEN = "access_token";
    static final int REQUEST_SIGN_IN = 0x5644;

    private static VKSdkListener listener;
    private static String appId;

    public static void initialize(VKSdkListener listener, String appId) {
        VKSdk.listener = listener;
        VKSdk.appId = appId;
    }

    public static boolean wakeUpSession() {
        return session().getString(EXTRA_TOKEN, null) != null;
    }

    public static void authorize(String... scope) {
        Intent intent = new Intent(ACTION_SIGN_IN).putExtra("client_id", appId).putExtra("scope", scope);
        VKUIHelper.getTopActivity().startActivityForResult(intent, REQUEST_SIGN_IN);
    }

    static void onSignInResult(int resultCode, Intent data) {
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        if (resultCode == Activity.RESULT_OK && token != null) {
            session().edit().putString(EXTRA_TOKEN, token).commit();
            listener.onReceiveNewToken(new VKAccessToken(token));
        } else {
            listener.onAccessDenied(new VKError());
        }
    }

    private static SharedPreferences session() {
        return VKUIHelper.getTopActivity().getSharedPreferences("vk_session", Context.MODE_PRIVATE);
    }
}
