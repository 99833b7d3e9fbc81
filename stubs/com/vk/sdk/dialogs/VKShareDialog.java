// Stand-in for the VK SDK's share dialog (served by no registry here; no VK server is here):
// it shows the text and the link of the post; nothing is posted anywhere.
package com.vk.sdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.vk.sdk.api.photo.VKUploadImage;

public class VKShareDialog extends DialogFragment {

    public interface VKShareDialogListener {
        void onVkShareComplete(int postId);

        void onVkShareCancel();
    }

    public VKUploadImage[] images;
    public String text;
    private String linkTitle;
    private String linkUrl;
    private VKShareDialogListener listener;

    public VKShareDialog setAttachmentImages(VKUploadImage[] images) {
        this.images = images;
        return this;
    }

    public VKShareDialog setText(String text) {
        this.text = text;
        return this;
    }

    public VKShareDialog setAttachmentLink(String title, String url) {
        this.linkTitle = title;
        this.linkUrl = url;
        return this;
    }

    public VKShareDialog setShareDialogListener(VKShareDialogListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Posts nothing and never calls the listener, unlike the VK dialog, which posts.
        return new AlertDialog.Builder(getActivity()).setMessage(text + "\n" + linkTitle + " " + linkUrl).create();
    }
}
