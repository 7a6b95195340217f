/*
 * Drives the calibration screens end to end against the registered HAL service. Each test queues
 * per-command answers, starts a screen in manual or auto mode, and runs the main looper until the
 * state line or a file reaches an expected value. It then checks result.txt, the cali.txt
 * handshake, or the screen's result and broadcast. Manual runs press start, then next once per
 * step; auto runs instead answer the lines the screen appends to cali.txt.
 */
package com.syrarix.fingerprint_factorytest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syrarix.fingerprint_factorytest.view.StripeIcon;
import com.syrarix.fingerprint_factorytest.xiaomi.XiaomiAfterSalesCalibrationActivity;
import com.syrarix.fingerprint_factorytest.xiaomi.XiaomiCalibrationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import vendor.xiaomi.hardware.fx.tunnel.MiFxTunnelStandIn;

@RunWith(RobolectricTestRunner.class)
public class CalibrationTest {
    /**
     * Both files are deleted in setUp, so Hal.file reads them as empty until the screen writes
     * them in the current test.
     */
    private static final String RESULT = "/data/vendor/fingerprint/result.txt";
    private static final String CALI = "/data/vendor/fingerprint//cali.txt";
    /**
     * Command numbers that the queued answers are keyed by, one per step, in the order the steps
     * run.
     */
    private static final int CMD_FLESH = 12;
    private static final int CMD_DARK = 13;
    private static final int CMD_CHART = 14;

    private MiFxTunnelStandIn hal;

    @Before
    public void setUp() {
        new File(RESULT).delete();
        new File(CALI).delete();
        hal = Hal.register();
    }

    /**
     * Queues one text result and a closing code 0 for each step; for example
     * light_defect_total:5,0,20,1 ends up as the result.txt line bad point number,5(0,20).
     */
    private void answerAllSteps() {
        Hal.text(hal, CMD_FLESH, 0, "light_defect_total:5,0,20,1;screen_signal:3,-100,100,1");
        Hal.text(hal, CMD_DARK, 0, "chip_id:A1B2,0;version_info:jv0301_v2");
        Hal.text(hal, CMD_CHART, 0, "line_pair_count:0,-1,1,1;tsnr_center_noise:1,0,2,1;snr_center_signal:1,0,2,1");
    }

    /**
     * The previous step runs off the main thread, so the looper is run until the button is enabled
     * before clicking.
     */
    private void next(Activity activity) {
        Hal.idleUntil(() -> activity.findViewById(R.id.nextBtn).isEnabled());
        activity.findViewById(R.id.nextBtn).performClick();
    }

    private Activity manual(Class<? extends Activity> screen) {
        // auto_cali_test false selects manual mode; after the start click, each step is triggered
        // by a next press.
        Intent intent = new Intent().putExtra("auto_cali_test", false);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        activity.findViewById(R.id.startBtn).performClick();
        return activity;
    }

    @Test
    public void manualCalibrationRunsThreeStepsAndWritesResult() {
        answerAllSteps();
        Activity activity = manual(XiaomiCalibrationActivity.class);
        next(activity);
        Hal.idleUntilState(activity, "Prepare: Black cover");
        next(activity);
        Hal.idleUntilState(activity, "Prepare: Stripe cover");
        next(activity);
        Hal.idleUntilState(activity, "PASS: Stripe cover");
        // result.txt may still be incomplete when PASS shows, so the test waits for its last line
        // before comparing the whole file.
        Hal.idleUntil(() -> Hal.file(RESULT).contains("signal P2P"));
        assertEquals("JV0301\nChip ID,A1B2\nbad point number,5(0,20)\nFlesh TouchDiff,3(-100,100)\n"
                + "scale,0(-0.15,0.15)\nsignal Noise,1(0.8,1.2)\nsignal P2P,1(0.9,1.1)\n", Hal.file(RESULT));
    }

    @Test
    public void failingStepShowsItsMessageAndEndsTheRun() {
        // The flesh step passes with a single value and the dark step closes with code 705 and no
        // text, so the run stops at the second step.
        Hal.text(hal, CMD_FLESH, 0, "screen_signal:3,-100,100,1;");
        Hal.text(hal, CMD_DARK, 705);
        Activity activity = manual(XiaomiCalibrationActivity.class);
        next(activity);
        next(activity);
        Hal.idleUntilState(activity, "FAIL");
        // The state line joins FAIL with the text for the code; start is re-enabled for a new run
        // while next stays off.
        assertEquals("FAIL: E705 lens corner shading test failed", Hal.state(activity));
        assertTrue(activity.findViewById(R.id.startBtn).isEnabled());
        assertFalse(activity.findViewById(R.id.nextBtn).isEnabled());
        // Lines for the step that passed are still written to result.txt after the failure.
        Hal.idleUntil(() -> Hal.file(RESULT).contains("Flesh TouchDiff,3"));
    }

    /**
     * Plays the remote side of the cali.txt handshake: waits until the screen's last line is
     * waitFor, then appends the ready line. The 100 ms tick advances the looper clock so timed
     * main-thread work keeps running.
     */
    private void remoteWrites(String waitFor, String ready) {
        Hal.idleUntil(() -> Hal.file(CALI).trim().endsWith(waitFor), 100);
        try (FileWriter writer = new FileWriter(CALI, true)) {
            writer.write(ready + "\n");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void autoCalibrationFollowsTheRemoteHandshake() {
        answerAllSteps();
        ActivityController<XiaomiCalibrationActivity> controller =
                Robolectric.buildActivity(XiaomiCalibrationActivity.class, new Intent()).setup();
        remoteWrites("FLESH_DOWN", "FLESH_DOWN_READY");
        remoteWrites("DARK_DOWN", "DARK_DOWN_READY");
        remoteWrites("CHART_DOWN", "CHART_DOWN_READY");
        Hal.idleUntil(() -> Hal.file(CALI).trim().endsWith("CHART_UP"), 100);
        Hal.idleUntil(() -> Hal.state(controller.get()).startsWith("PASS"));
        assertFalse(controller.get().isFinishing());
        // Under Robolectric's looper, uptimeMillis moves only through idleFor, so this difference
        // counts ticks: the screen stays open at least 5000 ms after PASS.
        long passedAt = SystemClock.uptimeMillis();
        Hal.idleUntil(controller.get()::isFinishing, 100);
        assertTrue(SystemClock.uptimeMillis() - passedAt >= 5000);
        assertEquals("FLESH_DOWN FLESH_DOWN_READY DARK_DOWN DARK_DOWN_READY CHART_DOWN CHART_DOWN_READY CHART_UP FINISH_DOWN",
                Hal.file(CALI).trim().replaceAll("\\s+", " "));

        // A new intent starts the handshake over, leaving cali.txt with only its first line.
        controller.newIntent(new Intent());
        assertEquals("FLESH_DOWN", Hal.file(CALI).trim());
        controller.pause().stop().destroy();
    }

    @Test
    public void autoCalibrationReportsAFailedStep() {
        // Flesh closes with code 705 and no text, so in auto mode the screen appends FAIL:705
        // after the first ready line and finishes.
        Hal.text(hal, CMD_FLESH, 705);
        ActivityController<XiaomiCalibrationActivity> controller =
                Robolectric.buildActivity(XiaomiCalibrationActivity.class, new Intent()).setup();
        remoteWrites("FLESH_DOWN", "FLESH_DOWN_READY");
        Hal.idleUntil(controller.get()::isFinishing, 1000);
        assertEquals("FLESH_DOWN FLESH_DOWN_READY FAIL:705", Hal.file(CALI).trim().replaceAll("\\s+", " "));
    }

    /**
     * The icon is a direct child of the window's decor view, so it is looked for there; the
     * assertion fails when none is found.
     */
    private static StripeIcon stripeIcon(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof StripeIcon) {
                return (StripeIcon) decor.getChildAt(i);
            }
        }
        throw new AssertionError("no stripe icon");
    }

    @Test
    public void afterSalesCalibrationStartsTheChartStepBehindTheStripeIcon() {
        answerAllSteps();
        Activity activity = manual(XiaomiAfterSalesCalibrationActivity.class);
        // Only two next presses: once the icon shows, the chart step starts by itself while the
        // state still reads the stripe prompt, and the 100 ms tick lets pending timed work run
        // until PASS.
        next(activity);
        next(activity);
        Hal.idleUntil(() -> stripeIcon(activity).getVisibility() == View.VISIBLE);
        assertEquals("Prepare: Stripe cover", Hal.state(activity));
        Hal.idleUntilState(activity, "PASS: Stripe", 100);
        assertEquals(View.INVISIBLE, stripeIcon(activity).getVisibility());
        Hal.idleUntil(() -> Hal.file(RESULT).startsWith("JV0301"));
    }

    @Test
    public void stripeIconDrawsNarrowStripesAndRedrawsWhenChanged() {
        StripeIcon icon = stripeIcon(Robolectric.buildActivity(XiaomiAfterSalesCalibrationActivity.class).setup().get());
        // Uses one-pixel stripes on a 210 by 210 layout; after the flag is cleared, changing the
        // orientation alone must invalidate the view.
        icon.setStripeWidth(1, StripeIcon.UNIT_PX);
        icon.layout(0, 0, 210, 210);
        shadowOf(icon).clearWasInvalidated();
        icon.setOrientation(StripeIcon.VERTICAL);
        assertTrue(shadowOf(icon).wasInvalidated());
    }

    @Test
    public void transsionCalibrationReturnsAndBroadcastsItsResult() {
        answerAllSteps();
        // This screen lays its buttons out horizontally and takes three next presses, one per
        // step, with no wait for the black or stripe prompt.
        Activity activity = manual(com.syrarix.fingerprint_factorytest.transsion.CalibrationActivity.class);
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) activity.findViewById(R.id.button_layout)).getOrientation());
        next(activity);
        next(activity);
        next(activity);
        Hal.idleUntil(activity::isFinishing);
        // On PASS the screen finishes with result code 0 and broadcasts test_result 1.
        assertEquals(0, shadowOf(activity).getResultCode());
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.swfp.factory.action.test_result", broadcast.getAction());
        assertEquals(1, broadcast.getIntExtra("test_result", -1));
    }

    @Test
    public void transsionCalibrationStaysOpenOnFailure() {
        // A flesh failure with code 701 gives result code 1 and test_result 0, and the screen
        // stays open.
        Hal.text(hal, CMD_FLESH, 701);
        Activity activity = manual(com.syrarix.fingerprint_factorytest.transsion.CalibrationActivity.class);
        next(activity);
        Hal.idleUntil(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getIntExtra("test_result", -1));
        assertFalse(activity.isFinishing());
    }
}
