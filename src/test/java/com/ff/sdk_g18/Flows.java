/*
 * Shared setup for the tests. started() builds a Host on example/cdn with printing off and waits
 * for checkUpdateDone. signedIn() adds one browser login as the given account, where null means a
 * guest.
 */
package com.ff.sdk_g18;

import java.io.File;

import host.Host;

/** The app started on the stand-ins, its SDK initialised by checkUpdate, and signed in. */
public class Flows {
    public static Host started() throws Exception {
        Host host = new Host(new File("example/cdn"), null);
        host.call("checkUpdate", "");
        host.waitAnswer("checkUpdateDone");
        return host;
    }

    public static Host signedIn(String account) throws Exception {
        Host host = started();
        host.call("login", "");
        host.waitBrowser();
        host.signIn(account);
        host.waitAnswer("login");
        return host;
    }
}
