/*
 * Downloads an archive into the cache directory and extracts it into a target directory, reporting
 * progress and the outcome through an UpdateListener. DownloadUnZip names the cache file with
 * GetNameStamp, hands the download to HttpUtil, and on success calls UnZip, which runs
 * synchronously on the calling thread and reports through an AsyncListener. DownloadUnZip posts
 * every listener call to the main thread with SystemUtil.RunOnMainThread, whereas UnZip calls its
 * AsyncListener directly. GetUpdateFileRoot gives the external directory under
 * FFConfig.HOTFIX_ROOT.
 */
package com.lanvavex.frameworks.update;

import com.lanvavex.frameworks.callback.AsyncListener;
import com.lanvavex.frameworks.util.EncryptUtil;
import com.lanvavex.frameworks.util.HttpUtil;
import com.lanvavex.frameworks.util.IOUtil;
import com.lanvavex.frameworks.util.SystemUtil;
import com.lanvavex.implement.FFConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UpdateUtil
{

    /**
     * 指定url下载至缓存目录，并解压到path目录再删除压缩包
     *
     * @param url  资源URL
     * @param path 输出路径
     */
    public static void DownloadUnZip(String url, String path, UpdateListener callback) {
        SystemUtil.RunOnMainThread(()-> {
            callback.onChangedState(UpdateListener.UpdateState.DownLoading, 0, 0);
        });

        // The cache name comes from the URL without its "?v=" suffix, so different version queries
        // of one resource reuse the same cache file name.
        String file = IOUtil.GetCachePath(GetNameStamp(url));
        HttpUtil.getInstance().download(url, file, new AsyncListener() {
            @Override
            public void onAsyncSuccess(Object data) {
                SystemUtil.RunOnMainThread(()-> {
                    callback.onChangedState(UpdateListener.UpdateState.Unzip, 0, 0);
                });

                // deleteAfter is true, so the downloaded archive is removed once extraction
                // succeeds; if extraction fails it stays in the cache.
                UnZip(file, path, true, new AsyncListener() {
                    @Override
                    public void onAsyncSuccess(Object path) {
                        // Always asks for a restart, whatever the archive contained.
                        SystemUtil.RunOnMainThread(()-> callback.onSuccess(true));
                    }

                    @Override
                    public void onAsyncProgress(int percent, long totalbytes) {
                        SystemUtil.RunOnMainThread(()-> {
                            callback.onChangedState(UpdateListener.UpdateState.Unzip, percent, totalbytes);
                        });
                    }

                    @Override
                    public void onAsyncFailed(int code, String msg) {
                        SystemUtil.RunOnMainThread(()-> callback.onFailed(msg));
                    }
                });
            }

            @Override
            public void onAsyncProgress(int percent, long totalbytes) {
                SystemUtil.RunOnMainThread(()-> {
                    callback.onChangedState(UpdateListener.UpdateState.DownLoading, percent, totalbytes);
                });
            }

            @Override
            public void onAsyncFailed(int code, String msg) {
                SystemUtil.RunOnMainThread(()-> callback.onFailed(msg));
            }
        });
    }

    /**
     * 提取url的文件名
     *
     * @param uri 目标路径
     * @return 文件名
     */
    public static String GetNameStamp(String uri) {
        // The test is i > 0 rather than i >= 0, so a string that starts with "?v=" keeps its whole
        // text.
        int i = uri.lastIndexOf("?v=");
        String url = i > 0 ? uri.substring(0, i) : uri;
        String md5 = EncryptUtil.encryptToMD5(url);
        // Fallback for when hashing yields nothing: keep the last two path segments.
        if (md5 == null || md5.isEmpty()) {
            // 取最后两段路径，替换其中的'/'为'_'
            int slash = -1;
            int slash2 = -1;
            for (int s = url.length() - 1; s >= 0; --s) {
                if ('/' == url.charAt(s)) {
                    if (slash > 0) {
                        slash2 = s;
                        break;
                    } else {
                        slash = s;
                    }
                }
            }
            // With one slash only the last segment is kept ("x/c.zip" gives "c.zip"); with none,
            // slash2 becomes 0 after the increment and the whole string is returned.
            if (slash2 < 0) {
                slash2 = slash;
            }
            slash2++;
            return url.substring(slash2).replace('/', '_');
        } else {
            return md5;
        }
    }

    //目录结构
    public static String GetUpdateFileRoot()
    {
        return IOUtil.GetExternPath(FFConfig.HOTFIX_ROOT);
    }


    //附件解压
    //压缩包路径
    //目标路径
    //回调none
    public static void UnZip(String zipPath,String targetPath,boolean deleteAfter, AsyncListener callback)
    {
        File zipFile = new File(zipPath);
        // Progress below compares uncompressed bytes written against this compressed length, so
        // for compressible data it can pass 100.
        long  zipFileSize = zipFile.length();

        File desFile = new File(targetPath);
        if(!desFile.exists())
        {
            desFile.mkdirs();
        }
        String  szFail=null;
        byte[] buffer = new byte[8192];
        int len = -1;

        try (FileInputStream   fileinputstream  = new  FileInputStream(zipPath);
             ZipInputStream zipinputstream = new ZipInputStream(fileinputstream)) {
            // A trailing separator on both sides stops a sibling such as "/out/dirX" from matching
            // the prefix "/out/dir/".
            String desRoot = desFile.getCanonicalPath() + File.separator;
            ZipEntry zipEntry = zipinputstream.getNextEntry() ;
            long   readSize=0;
            int   prev=0;
            while (zipEntry != null)
            {
                if (!zipEntry.isDirectory())
                {
                    //非目录文件读取
                    File f=new File(targetPath,zipEntry.getName());
                    // 禁止条目路径越出目标目录
                    if (!(f.getCanonicalPath() + File.separator).startsWith(desRoot))
                    {
                        // Throwing inside the try turns a path-escaping entry into a failure
                        // reported through onAsyncFailed; files already written stay in place.
                        throw new IOException("Illegal zip entry: " + zipEntry.getName());
                    }

                    if (!f.getParentFile().exists())
                    {
                        f.getParentFile().mkdirs();
                    }
                    // FileOutputStream truncates, so an existing file of the same name is
                    // overwritten.
                    f.createNewFile();
                    try (FileOutputStream fos = new FileOutputStream(f)) {
                        while ((len = zipinputstream.read(buffer)) > 0)
                        {
                            fos.write(buffer, 0, len);
                            readSize += len;
                            // Example: for a 1,000,000-byte archive with 250,000 bytes written
                            // this gives 25; it is reported only when it differs from the last
                            // reported value and is at most 100, so each percent is sent once.
                            int rsize = (int) (readSize * 100 / zipFileSize);
                            if (rsize == prev || 100 < rsize)
                                continue;
                            if(callback != null) {
                                callback.onAsyncProgress(rsize, zipFileSize);
                            }
                            prev = rsize;
                        }
                    }
                }
                else
                {
                    File f = new File(targetPath, zipEntry.getName());
                    if (!(f.getCanonicalPath() + File.separator).startsWith(desRoot))
                    {
                        throw new IOException("Illegal zip entry: " + zipEntry.getName());
                    }
                    if (!f.exists())
                    {
                        // mkdir creates only the last level, unlike the mkdirs used for file
                        // parents, and it raises no error if it fails.
                        f.mkdir();
                    }
                }
                zipEntry = zipinputstream.getNextEntry();
            }
            szFail=null;
        }
        catch (IOException ex)
        {
            // Any IO error, including a missing archive or a rejected entry, ends the loop, and
            // its message becomes the failure text.
            ex.printStackTrace();
            szFail=ex.getMessage();
        }

        //结果回调
        if(null != callback)
        {
            // With a null callback nothing is reported and the archive is never deleted, even when
            // deleteAfter is true.
            if (null == szFail)
            {
                if (deleteAfter)
                {
                    zipFile.delete();
                }
                // Success passes an empty string, not the extracted path.
                callback.onAsyncSuccess("");
            }
            else
            {
                callback.onAsyncFailed(-1, szFail);
            }
        }

    }
}
