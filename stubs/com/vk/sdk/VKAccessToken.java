// Stand-in for the VK SDK (served by no registry here): the token that VK sign-in answered with.
package com.vk.sdk;

public class VKAccessToken {
    public final String accessToken;

    public VKAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
