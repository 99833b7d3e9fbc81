// Stand-in for the VK SDK (served by no registry here): holds the activity that VK sign-in starts from
// and hands sign-in's answer on to VKSdk.
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

public class VKUIHelper {
    private static Activity topActivity;

    public static void onCreate(Activity activity) {
        topActivity = activity;
    }

    public static void onResume(Activity activity) {
        topActivity = activity;
    }

    public static void onDestroy(Activity activity) {
        if (topActivity == activity) topActivity = null;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == VKSdk.REQUEST_SIGN_IN) VKSdk.onSignInResult(resultCode, data);
    }

    static Activity getTopActivity() {
        return topActivity;
    }
}
