/*
 * Plain JUnit tests, run without Robolectric, of the update rules. They cover version parsing and
 * comparing, the version cluster's parse, diff and round trip, zip extraction refusing entries
 * that leave the target, and the name stamp of download URLs.
 */
package com.lanvavex.frameworks.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvavex.frameworks.callback.AsyncListener;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UpdateRulesTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void versionsParseAndCompareSegmentBySegment() {
        // Spaces around a version are trimmed, and an empty string falls back to 1.0.1.
        assertEquals("1.2.10", new VersionIssue(" 1.2.10 ").toString());
        assertEquals("1.0.1", new VersionIssue("").toString());
        // NeedUpdate(local, remote) compares segments as numbers, so 9 < 10 gives true where text
        // order would not. For 1.3 against 1.2.10, the second segment decides it, since 3 > 2.
        assertTrue(VersionIssue.NeedUpdate(new VersionIssue("1.2.9"), new VersionIssue("1.2.10")));
        assertFalse(VersionIssue.NeedUpdate(new VersionIssue("1.3"), new VersionIssue("1.2.10")));
        // A version with fewer segments counts as older even when the extra segment is 0, and
        // equal versions need no update. A null local version needs an update; a null remote one
        // does not.
        assertTrue(VersionIssue.NeedUpdate(new VersionIssue("1.2"), new VersionIssue("1.2.0")));
        assertFalse(VersionIssue.NeedUpdate(new VersionIssue("1.0.2"), new VersionIssue("1.0.2")));
        assertTrue(VersionIssue.NeedUpdate(null, new VersionIssue("1.0.0")));
        assertFalse(VersionIssue.NeedUpdate(new VersionIssue("1.0.0"), null));
    }

    @Test
    public void clusterReadsOtherAsObjectOrArrayAndDiffs() {
        CUpdateCluster one = new CUpdateCluster();
        // other may be a single object rather than an array, giving one item.
        one.parse("{\"code\":\"1.0.1\",\"res\":\"1.0.1\",\"other\":{\"name\":\"map\",\"version\":\"2.0\"}}");
        assertEquals(1, one.getCount());
        assertEquals("2.0", one.findItem("map").version.toString());

        CUpdateCluster many = new CUpdateCluster();
        many.parse("{\"res\":\"1.0.3\",\"other\":[{\"name\":\"map\",\"version\":\"2.1\"},{\"name\":\"ui\",\"version\":\"1.0\"}]}");
        assertEquals(2, many.getCount());

        // Diffing one against many gives no code version, since many has none. It keeps the res
        // version 1.0.3 and both items: map changed from 2.0 to 2.1, and ui is new.
        CUpdateCluster diff = one.makeDifferent(many);
        assertNull(diff.getCodeVersion());
        assertEquals("1.0.3", diff.getResVersion().toString());
        assertEquals(2, diff.getCount());
        assertTrue(many.makeDifferent(many).isEmpty());

        CUpdateCluster back = new CUpdateCluster();
        // toString writes a form that parse reads back unchanged, and the same cluster can parse a
        // second string.
        back.parse(many.toString());
        assertEquals(many.toString(), back.toString());
        assertEquals("1.0", back.findItem("ui").version.toString());
        back.parse(one.toString());
        assertEquals("1.0.1", back.getCodeVersion().toString());
        assertEquals("map", back.getItem(0).name);
    }

    @Test
    public void unzipRefusesAnEntryLeavingTheTargetAndKeepsTheArchive() throws Exception {
        File zip = temp.newFile("evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("../outside.txt"));
            out.write("x".getBytes());
            out.closeEntry();
        }
        File target = new File(temp.getRoot(), "out");
        String[] failure = new String[1];
        // UnZip reports to the listener before it returns, since failure[0] is read right after
        // the call.
        UpdateUtil.UnZip(zip.getPath(), target.getPath(), true, new AsyncListener() {
            public void onAsyncSuccess(Object obj) {
                failure[0] = "unzipped";
            }

            public void onAsyncFailed(int errCode, String tipMsg) {
                failure[0] = tipMsg;
            }

            public void onAsyncProgress(int percent, long totalBytes) {
            }
        });
        // The ../ entry fails with an "Illegal zip entry" message, nothing is written beside the
        // target, and the archive is kept.
        assertTrue(failure[0], failure[0].startsWith("Illegal zip entry"));
        assertTrue(zip.exists());
        assertFalse(new File(temp.getRoot(), "outside.txt").exists());
    }

    @Test
    public void nameStampDropsTheVersionStamp() {
        // The ?v=3 query does not change the stamp, which is 32 characters long, while a different
        // file name gives a different stamp.
        String name = UpdateUtil.GetNameStamp("http://cdn/update/a.zip?v=3");
        assertEquals(UpdateUtil.GetNameStamp("http://cdn/update/a.zip"), name);
        assertEquals(32, name.length());
        assertFalse(name.equals(UpdateUtil.GetNameStamp("http://cdn/update/b.zip")));
    }
}
