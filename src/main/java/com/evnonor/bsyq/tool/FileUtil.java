package com.evnonor.bsyq.tool;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtil {

    /**
     * Creates the folder that holds filePath: everything before the last separator. A path that
     * ends with a separator ("…/bsyq/") is therefore the folder itself.
     *
     * @return true if the folder exists afterwards
     */
    public static boolean makeFolders(String filePath) {
        if (filePath == null || filePath.length() == 0) {
            return false;
        }
        int index = filePath.lastIndexOf(File.separator);
        String folderName = index == -1 ? "" : filePath.substring(0, index);
        if (folderName.length() == 0) {
            return false;
        }
        File folder = new File(folderName);
        return (folder.exists() && folder.isDirectory()) || folder.mkdirs();
    }
}
