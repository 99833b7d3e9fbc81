// Stand-in for the VK SDK (served by no registry here): an image to attach to a VK post.
package com.vk.sdk.api.photo;

import android.graphics.Bitmap;

public class VKUploadImage {
    public final Bitmap image;

    public VKUploadImage(Bitmap image, VKImageParameters parameters) {
        this.image = image;
    }
}
