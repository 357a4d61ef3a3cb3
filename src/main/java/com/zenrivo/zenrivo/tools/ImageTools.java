package com.zenrivo.zenrivo.tools;

import java.io.File;

/**
 * Helpers for the photos the app keeps on external storage.
 */
public class ImageTools {
    /**
     * Deletes the photo fileName in the folder path. An empty or unknown name deletes nothing,
     * so the folder itself is never removed.
     */
    public static void deletePhotoAtPathAndName(String path, String fileName) {
        File file = new File(path, fileName);
        // The result of delete is ignored, so a file that cannot be removed stays without any
        // notice.
        if (file.isFile()) {
            file.delete();
        }
    }
}
