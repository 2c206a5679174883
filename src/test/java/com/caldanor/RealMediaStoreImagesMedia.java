package com.caldanor;

import android.provider.MediaStore;

import org.robolectric.annotation.Implements;

/**
 * Empty: replaces Robolectric's fake MediaStore.Images.Media.getBitmap, so the real one decodes
 * the picked image's stream.
 */
@Implements(MediaStore.Images.Media.class)
public class RealMediaStoreImagesMedia {
}
