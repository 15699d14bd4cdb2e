/*
 * Copies a test resource tree from external storage into the game's working directory under res,
 * keeping each file's relative path. copyTestResourceAll lists the top folder and hands each entry
 * to copyTestResource. copyTestResource recreates that directory, copies its regular files with
 * copyFile and recurses into subfolders. Entries directly in the top folder that are not
 * directories are skipped, because copyTestResource returns early for them.
 */
package com.tencent.tmgp.qqs;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**  
 * 测试资源拷贝工具
 * 功能：按testResourcePath中的目录结构，将其中的     
 * 资源文件拷贝到workingdir/res/目录下     
 */
public class TestResourceCopier {
    /**
     * The trailing slash matters: it is stripped from full paths below to leave only the relative
     * part.
     */
    private String testResourcePath = 
        Environment.getExternalStorageDirectory().getAbsolutePath() + "/sknightsTestResource/";

    /**
     * 拷贝testResourcePath中的所有文件到游戏的工作目录中。
     * */
    public boolean copyTestResourceAll() {
        // Returns false only when the folder is missing or unreadable; copy failures inside are not
        // reported.
        File testResourceDir = new File(testResourcePath);
        // listFiles returns null if the path is not a readable directory.
        File[] testResourceList = testResourceDir.listFiles();
        if (testResourceList != null) {
            for (int i = 0; i < testResourceList.length; i++) {
                copyTestResource(testResourceList[i]);
            }
            return true;
        }
        return false;
    }

    private boolean copyTestResource(File file) {
        File[] testResourceList = file.listFiles();
        // file 不是目录时没有可拷贝的子项
        if (testResourceList == null) {
            return false;
        }
        // Removing the root prefix gives the relative path, so for root/ui/icons the folder
        // workingdir/res/ui/icons is created.
        new File(MainActivity.workingdir + "/res/" + file.getPath().replace(testResourcePath, "")).mkdirs();
        for (int i = 0; i < testResourceList.length; i++) {
            File testRes = testResourceList[i];

            String outResourceStr = MainActivity.workingdir
                    + "/res/" + testRes.getPath().replace(testResourcePath, "");
            if (testRes.isFile()) {
                copyFile(testRes, outResourceStr);
            }
            else if (file.isDirectory()) {
                File outResourceDir = new File(outResourceStr);

                if (outResourceDir.exists() == false) {
                    outResourceDir.mkdirs();
                }

                copyTestResource(testRes);
            }
        }

        return true;
    }

    /**
     * Returns false when the file is missing or can't be copied.
     */
    private boolean copyFile(File file, String save_file) {
        try {
            if (file != null && file.exists()) {
                try (FileInputStream fin = new FileInputStream(file);
                     FileOutputStream fout = new FileOutputStream(save_file)) {

                    // Copies in 1 KB chunks, writing only the bytes each read returned; both
                    // streams close when the block ends, and an existing target file is
                    // overwritten.
                    byte[] buffer = new byte[1024];

                    int readcount;
                    while ((readcount = fin.read(buffer, 0, buffer.length)) != -1) {
                        fout.write(buffer, 0, readcount);
                    }

                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }
}
