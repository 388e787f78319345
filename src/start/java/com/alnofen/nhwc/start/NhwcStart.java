package com.alnofen.nhwc.start;

import com.alnofen.nhwc.datahelper.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The start: runs the app on its host as a 1920x1080 TV box would, feeds the key presses and waits given in
 * the system property "keys" (UP DOWN LEFT RIGHT OK BACK MENU, or wait:SECONDS) and prints the screen after each.
 * The system property "upgradeServer" points the app at another upgrade server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class NhwcStart {

    @Test
    public void run() {
        Constant.UPGRADE_SERVER = System.getProperty("upgradeServer", Constant.UPGRADE_SERVER);
        TvHost host = new TvHost();
        host.launch();
        host.waitFor(Duration.ofSeconds(1));
        System.out.println("== start\n" + host.screen());
        for (String step : System.getProperty("keys", "").trim().split("[\\s,]+")) {
            if (step.isEmpty() || host.top() == null) {
                continue;
            }
            if (step.startsWith("wait:")) {
                host.waitFor(Duration.ofMillis((long) (Double.parseDouble(step.substring(5)) * 1000)));
            } else {
                host.press(step);
            }
            System.out.println("== " + step + "\n" + host.screen());
        }
    }
}
