/*
 * Drives the app inside a Robolectric test the way the engine, the device, the player and a
 * browser would. The constructor must run first. It starts the servers and hooks the JS bridge, so
 * every script the SDK sends to JS is decoded into answers. It then builds the launcher activity
 * and points config at loopback. After each action the main looper is idled. collect() is the one
 * place that drains new answers, dialogs and started activities: it prints them and keeps the last
 * login or bind page for signIn. The wait methods poll collect() until their condition holds or
 * WAIT_MS passes.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;

import com.collection.wondertrial.AppActivity;
import com.lanvavex.FFSDK;
import com.lanvavex.frameworks.util.IOUtil;
import com.lanvavex.frameworks.util.SystemUtil;
import com.lanvavex.implement.FFConfig;

import games.coresdk.DeepLink;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * Plays the host's part around the app under Robolectric: starts the launcher and the stand-in
 * servers, makes the game script's bridge calls and reads what JS receives, taps dialogs, and is
 * the browser that finishes the platform's pages and returns through the deep link.
 */
public class Host {
    /**
     * Upper bound in milliseconds for settle() and for every waitFor poll; a condition still false
     * after 20 s fails the run with AssertionError.
     */
    private static final long WAIT_MS = 20000;

    public final StandInServer server;
    public final AppActivity activity;
    /** What JS received: {"funcName":…,"params":…}, in order. */
    public final List<JSONObject> answers = new CopyOnWriteArrayList<>();
    /**
     * Every VIEW url that collect() saw, in order; waitBrowser removes from the front, so each url
     * is handed out once.
     */
    public final List<String> browserUrls = new CopyOnWriteArrayList<>();
    /**
     * Answers already returned by waitAnswer; findAnswer skips them, so a second wait for the same
     * funcName gets the next answer.
     */
    private final Set<JSONObject> taken = new HashSet<>();
    /**
     * Target of collect() and callSystemUtil output; null turns printing off.
     */
    private final Consumer<String> out;
    /**
     * Index into answers of the first one collect() has not printed yet.
     */
    private int answersSeen = 0;
    /**
     * Number of shown dialogs collect() has already printed.
     */
    private int dialogsSeen = 0;
    /**
     * Number of shown dialogs handed out by waitDialog; the next call returns the dialog at this
     * index.
     */
    private int dialogsTaken = 0;
    /**
     * The last login or bind url the app opened, set by collect() and used once by signIn, which
     * clears it.
     */
    private String platformPage;

    public Host(File cdnRoot, Consumer<String> out) throws IOException, ReflectiveOperationException {
        this.out = out;
        server = new StandInServer(cdnRoot);
        // Installed before the activity is built, so no script sent to JS during startup is lost.
        Cocos2dxJavascriptJavaBridge.jsSide = script -> answers.add(decode(script));
        // setup() runs onCreate, which hands the activity to SystemUtil; the later steps and
        // IOUtil depend on that.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Before any bridge call: the game server, the built-in fallback CDN list and the SDK's
        // domain cache point at loopback.
        FFConfig.FF_SDK_URL = server.gameServerUrl();
        setFallbackCdns(server.host());
        pointSdkAtStandIn();
    }

    /** Replaces FFConfig's built-in fallback CDN hosts, tried when no host of the server's list answers. */
    public static void setFallbackCdns(String... hosts) throws ReflectiveOperationException {
        // getDeclaredField with setAccessible reaches the field whatever its access, and the null
        // receiver means a static field; the given hosts replace the whole array.
        Field fallback = FFConfig.class.getDeclaredField("bundleCdnList");
        fallback.setAccessible(true);
        fallback.set(null, hosts);
    }

    /** Writes the SDK's domain cache naming the platform stand-in, again after ClearCache removed it. */
    private void pointSdkAtStandIn() {
        // Written only when missing, so content the SDK wrote itself is kept; call() runs this
        // after every bridge call.
        File domainCache = new File(activity.getFilesDir(), "resources/examplesdk/example_domain_v1.txt");
        if (!domainCache.exists()) {
            IOUtil.WriteFileText(domainCache.getPath(), server.domainJson());
        }
    }

    /** The JS side's part of the protocol: Base64, then URL-decoding. */
    static JSONObject decode(String script) {
        // The payload is the text between the first and last double quote; e.g. a script ending
        // ("eyJhIjoxfQ==") yields eyJhIjoxfQ==, which decodes to {"a":1}.
        String payload = script.substring(script.indexOf('"') + 1, script.lastIndexOf('"'));
        String json = URLDecoder.decode(new String(Base64.getDecoder().decode(payload), StandardCharsets.UTF_8),
                StandardCharsets.UTF_8);
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            // Malformed JSON fails the run, with the decoded text as the message.
            throw new IllegalStateException(json, e);
        }
    }

    /**
     * Makes the bridge call as JS does; only the synchronous return comes back here, and
     * asynchronous answers arrive later in answers. The domain cache is restored before idling, so
     * work queued by the call still reads loopback domains.
     */
    public String call(String fun, String param) {
        String answer = FFSDK.onJsCallSdk(fun, param);
        pointSdkAtStandIn();
        idleMain();
        return answer;
    }

    /**
     * The game script's static call through the engine's reflection bridge: SystemUtil's public
     * static method with that name and that number of args, each arg turned into the parameter's
     * type. Prints what a method that isn't void returns.
     */
    public void callSystemUtil(String name, String[] args) throws ReflectiveOperationException {
        // The first public static method that matches name and argument count wins; overloads with
        // the same count are not told apart by type.
        for (Method method : SystemUtil.class.getMethods()) {
            if (Modifier.isStatic(method.getModifiers()) && method.getName().equals(name)
                    && method.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    Class<?> type = method.getParameterTypes()[i];
                    // Only float and boolean parameters are converted; every other parameter
                    // receives the string as written.
                    values[i] = type == float.class ? Float.valueOf(args[i])
                            : type == boolean.class ? Boolean.valueOf(args[i]) : args[i];
                }
                Object result = method.invoke(null, values);
                idleMain();
                if (method.getReturnType() != void.class) {
                    print("returned " + result);
                }
                return;
            }
        }
        // Reached only when no method matched both name and count.
        throw new NoSuchMethodException("SystemUtil." + name + " with " + args.length + " args");
    }

    /** The device sends the sticky battery broadcast. */
    public void battery(int level, int scale) {
        // Sent sticky, so receivers registered later still get the latest level and scale.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", level).putExtra("scale", scale));
        idleMain();
    }

    /** The player copies plain text. */
    public void clipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** The system's screen brightness setting, 0 to 255. */
    public void brightness(int value) {
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
    }

    /** Lets the app work until it is quiet for a while, or a bounded time has passed. */
    public void settle() {
        // Returns once 600 ms pass without collect() finding anything new, or after WAIT_MS in
        // all; unlike waitFor it never fails.
        long end = System.currentTimeMillis() + WAIT_MS;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 600) {
            if (collect()) {
                quietSince = System.currentTimeMillis();
            }
        }
    }

    /** Waits until JS has received funcName, and hands back its params. */
    public JSONObject waitAnswer(String funcName) throws JSONException {
        waitFor(() -> findAnswer(funcName) != null);
        // Looked up again after the wait because the condition only reports presence; marking it
        // taken keeps later waits from returning it.
        JSONObject answer = findAnswer(funcName);
        taken.add(answer);
        // Throws JSONException when the answer carries no params object.
        return answer.getJSONObject("params");
    }

    private JSONObject findAnswer(String funcName) {
        for (JSONObject answer : answers) {
            // Answers keep arrival order, so this is the oldest untaken answer with that funcName.
            if (!taken.contains(answer) && funcName.equals(answer.optString("funcName"))) {
                return answer;
            }
        }
        return null;
    }

    /** Waits for the next dialog that no caller has taken yet. */
    public AlertDialog waitDialog() {
        // getShownDialogs lists dialogs in the order shown, so dialogsTaken indexes the next one
        // not yet handed out; the cast fails for a dialog that is not an AlertDialog.
        waitFor(() -> ShadowDialog.getShownDialogs().size() > dialogsTaken);
        return (AlertDialog) ShadowDialog.getShownDialogs().get(dialogsTaken++);
    }

    public String waitBrowser() {
        waitFor(() -> !browserUrls.isEmpty());
        // Removes the oldest url, so urls opened earlier and never waited for are returned before
        // newer ones.
        return browserUrls.remove(0);
    }

    /** The player taps the positive or the negative button of the dialog on screen. */
    public void tap(boolean positive) {
        // Acts on the latest dialog, not on the one waitDialog returned, so a tap after a second
        // dialog appears hits the newer one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(positive ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        idleMain();
    }

    /**
     * The browser finishes the platform page that the app last opened as account (a guest when
     * null), and the portal's redirect comes back to the app as the deep link.
     */
    public void signIn(String account) throws IOException {
        // collect() runs first, so a page opened since the last wait is recorded in platformPage.
        collect();
        if (platformPage == null) {
            throw new IllegalStateException("no platform page is open");
        }
        // The account is joined with &, which relies on the page url already having a query; e.g.
        // …/login/?x=1 with alice becomes …/login/?x=1&account=alice.
        String page = platformPage + (account == null ? "" : "&account=" + account);
        // Cleared before the request, so even a failed request uses up the page.
        platformPage = null;
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        // The redirect is read, not followed: its Location header is the deep link that the app
        // receives.
        connection.setInstanceFollowRedirects(false);
        String location = connection.getHeaderField("Location");
        connection.disconnect();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(location));
        // Delivered by building CallbackActivity with the VIEW intent, as a browser opening the
        // link would.
        Robolectric.buildActivity(DeepLink.CallbackActivity.class, intent).setup();
        idleMain();
    }

    public void stop() {
        server.stop();
    }

    public void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + WAIT_MS;
        // Each poll runs collect(), which idles the main looper and sleeps 10 ms when nothing
        // changed, so background threads get time to post their results.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            collect();
        }
    }

    private void idleMain() {
        // Runs everything now due on the main looper, including tasks posted from other threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper once and takes in what is new; true when something was. */
    private boolean collect() {
        idleMain();
        boolean changed = false;
        // Printing only moves answersSeen; waitAnswer reads answers separately, so printing
        // consumes nothing.
        while (answersSeen < answers.size()) {
            print("js " + answers.get(answersSeen++));
            changed = true;
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        while (dialogsSeen < dialogs.size()) {
            AlertDialog dialog = (AlertDialog) dialogs.get(dialogsSeen++);
            // One line per new dialog: title, message and the label of each visible button.
            print("dialog " + shadowOf(dialog).getTitle() + " | " + shadowOf(dialog).getMessage()
                    + button(dialog, AlertDialog.BUTTON_POSITIVE) + button(dialog, AlertDialog.BUTTON_NEGATIVE));
            changed = true;
        }
        Application application = RuntimeEnvironment.getApplication();
        Intent intent;
        // Drains the activities started since the last call, so each started intent is seen here
        // exactly once.
        while ((intent = shadowOf(application).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
                String url = intent.getDataString();
                // Only login and bind pages become platformPage; every VIEW url with data still
                // goes to browserUrls.
                if (url.contains("/login/") || url.contains("/bind/")) {
                    platformPage = url;
                }
                browserUrls.add(url);
                print("browser " + url);
                changed = true;
            } else if (intent.getComponent() != null) {
                print("activity " + intent.getComponent().getClassName());
                changed = true;
            }
        }
        if (!changed) {
            try {
                // A short sleep when nothing changed, so the polling loops do not spin while other
                // threads work.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return changed;
    }

    private static String button(AlertDialog dialog, int which) {
        Button button = dialog.getButton(which);
        // Empty for a missing or hidden button, so a dialog line lists only the buttons a player
        // could tap.
        return button == null || button.getVisibility() != Button.VISIBLE ? "" : " [" + button.getText() + "]";
    }

    private void print(String line) {
        if (out != null) {
            out.accept(line);
        }
    }
}
