// Stand-in for the VK SDK (served by no registry here): an error of VK sign-in.
package com.vk.sdk.api;

public class VKError {
}
