/*
 * Gives OkHttp a DNS lookup that gives up after a set number of seconds. Each hostname is resolved
 * by the system resolver on a new thread while the caller waits on a FutureTask. Any failure,
 * including the timeout, reaches the caller as UnknownHostException.
 */
package com.ff.sdk_g18;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;

public class FFDns implements Dns {

    /**
     * Wait limit in seconds, as passed to task.get; HttpUtil uses 5.
     */
    private long timeout;

    public FFDns(long timeout) {
        this.timeout = timeout;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (hostname == null) {
            throw new UnknownHostException("host name is null");
        }
        try {
            // resolve on a separate thread so the lookup can be bounded by the timeout (seconds)
            Callable<List<InetAddress>> resolve = () -> Arrays.asList(InetAddress.getAllByName(hostname));
            FutureTask<List<InetAddress>> task = new FutureTask<>(resolve);
            Thread thread = new Thread(task);
            thread.start();
            // On timeout only the wait ends; the resolver thread is not interrupted and keeps
            // running until the system lookup returns.
            return task.get(timeout, TimeUnit.SECONDS);
        } catch (Exception e) {
            UnknownHostException unknownHostException = new UnknownHostException("Unable to resolve host " + hostname);
            // The cause is kept so a timeout can be told apart from a resolver error.
            unknownHostException.initCause(e);
            throw unknownHostException;
        }
    }
}
