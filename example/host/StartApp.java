/*
 * Reads the script line by line and passes each line to Host. Blank lines and lines starting with
 * # are skipped, and every other line is echoed after "> " before it runs. The fixed words and
 * prefixes are matched first; any other line is a bridge call, with the first word as the function
 * and the rest as the param. After every line, settle() lets the app work until it is quiet, and
 * the servers stop at the end.
 */
package host;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: the launcher Activity under Robolectric with the stand-in servers on
 * loopback, the host's part played from the script file named by -Dscript, the CDN folder named
 * by -Dcdn. Script lines: "<fun> <param>" (a bridge call), "ok" / "cancel" (tap the dialog on
 * screen), "signin <account>" / "signin" (the browser finishes the platform page as that member,
 * or as a guest), "SystemUtil.<method> [arg …]" (the game script's static call to SystemUtil),
 * "battery <level> <scale>", "clipboard <text>", "brightness <0-255>" (the device's and the
 * player's part). Prints what JS receives, each dialog, each url opened in the browser and each
 * other activity started.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        // With no -Dcdn, Host gets a null CDN folder.
        String cdn = System.getProperty("cdn", "");
        Host host = new Host(cdn.isEmpty() ? null : new File(cdn), System.out::println);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.equals("ok") || line.equals("cancel")) {
                host.tap(line.equals("ok"));
            } else if (line.equals("signin") || line.startsWith("signin ")) {
                host.signIn(line.equals("signin") ? null : line.substring("signin ".length()).trim());
            } else if (line.startsWith("SystemUtil.")) {
                // Split on single spaces, so no arg can hold a space; e.g. "SystemUtil.Foo 0.5
                // true" gives the name Foo and the args 0.5 and true.
                String[] parts = line.substring("SystemUtil.".length()).split(" ");
                host.callSystemUtil(parts[0], Arrays.copyOfRange(parts, 1, parts.length));
            } else if (line.startsWith("battery ")) {
                String[] parts = line.split(" ");
                host.battery(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
            } else if (line.startsWith("clipboard ")) {
                // The text after the prefix is taken as written, inner spaces included.
                host.clipboard(line.substring("clipboard ".length()));
            } else if (line.startsWith("brightness ")) {
                host.brightness(Integer.parseInt(line.substring("brightness ".length()).trim()));
            } else {
                // Splits at the first space only, so a JSON param keeps its own spaces; a one-word
                // line calls the function with "".
                String[] parts = line.split(" ", 2);
                String answer = host.call(parts[0], parts.length > 1 ? parts[1] : "");
                // An empty synchronous result is not printed.
                if (!answer.isEmpty()) {
                    System.out.println("returned " + answer);
                }
            }
            host.settle();
        }
        host.stop();
    }
}
