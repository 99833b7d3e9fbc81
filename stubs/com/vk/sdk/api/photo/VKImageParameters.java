// Stand-in for the VK SDK (served by no registry here): how an image is to be uploaded (here: always as PNG).
package com.vk.sdk.api.photo;

public class VKImageParameters {

    public static VKImageParameters pngImage() {
        return new VKImageParameters();
    }
}
