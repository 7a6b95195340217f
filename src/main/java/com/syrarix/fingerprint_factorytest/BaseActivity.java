/*
 * Drives a step-by-step fingerprint factory test screen. JVFactoryTestController maps steps to
 * titles and icon indices, and JVFactoryTestManager runs the steps and reports back through the
 * TestStepListener callbacks. The manager is initialised in onStart and torn down in onStop, and
 * both buttons stay disabled until onConnect arrives. Start calls resetAndStart and Next calls
 * startNextStep. Each step callback updates the state line, a timestamped colored log and a finger
 * icon laid over the window. Subclasses pick the configuration through getConfigType and may
 * override getStateText to word the state line.
 */
package com.syrarix.fingerprint_factorytest;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syrarix.fingerprint_factorytest.controller.JVFactoryTestController;
import com.syrarix.fingerprint_factorytest.manager.JVFactoryTestManager;
import com.syrarix.fingerprint_factorytest.report.FactoryTestReport;
import com.syrarix.fingerprint_factorytest.resource.FactoryTestResource;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseActivity extends AppCompatActivity implements JVFactoryTestManager.TestStepListener {
    private static final String TAG = "BaseActivity";

    /**
     * State codes passed to updateStateText and getStateText; a state outside these four gets
     * white text and no prefix.
     */
    protected static final int STEP_STATE_FAIL = -1;
    protected static final int STEP_STATE_NOT_STARTED = 0;
    protected static final int STEP_STATE_PROCESSING = 1;
    protected static final int STEP_STATE_SUCCESS = 3;
    protected Button mStartBtn;
    protected Button mNextBtn;
    protected TextView mStateTv;
    protected TextView mLogTv;
    protected ImageView mFingerIcon;
    /**
     * Set while a delayed scroll is pending, so a burst of log lines shares one scroll.
     */
    private AtomicBoolean willScroll = new AtomicBoolean(false);
    protected JVFactoryTestController mController;

    /**
     * Called from onCreate to build the controller, so an override must not rely on mController or
     * mTestManager, which don't exist yet.
     */
    protected abstract int getConfigType();

    protected JVFactoryTestManager mTestManager;
    /**
     * When true, onConnect both resets the run and goes straight into its first step.
     */
    protected boolean mAutoStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_test);

        mStartBtn = findViewById(R.id.startBtn);
        mNextBtn = findViewById(R.id.nextBtn);
        mStateTv = findViewById(R.id.state);
        mLogTv = findViewById(R.id.log_content);
        mFingerIcon = addFingerPressIconView();
        mStartBtn.setOnClickListener(view -> resetAndStart());
        mNextBtn.setOnClickListener(view -> startNextStep());
        mFingerIcon.setEnabled(false);
        mStartBtn.setEnabled(false);
        // All three start disabled; onConnect enables Start once the manager reports a connection.
        mNextBtn.setEnabled(false);

        findViewById(R.id.ll).setEnabled(false);

        // The controller is built first because initManager later hands it to the manager's init.
        mController = new JVFactoryTestController(this, getConfigType());
        mTestManager = new JVFactoryTestManager(BaseActivity.this, getReporter());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // If init fails, both buttons stay disabled and the connection-failure message is shown in
        // red.
        if (!initManager()) {
            mStartBtn.setEnabled(false);
            mNextBtn.setEnabled(false);
            deInitManager();
            mStateTv.setText("指纹服务连接失败");
            mStateTv.setTextColor(Color.RED);
        }
    }

    protected boolean initManager() {
        // Returns the manager's init result; false sends onStart into its failure branch.
        return mTestManager.init(BaseActivity.this, mController);
    }

    protected FactoryTestReport getReporter(){
        return FactoryTestReport.instance(BaseActivity.this);
    }

    @Override
    protected void onStop() {
        // Deinit runs on every stop, so each onStart has to init the manager again, which it does.
        deInitManager();
        super.onStop();
    }

    protected void deInitManager() {
        if (mTestManager != null) {
            mTestManager.deInit();
        }
    }

    @Override
    public void onStepStart(int step) {
        // Step -1 only shows the base icon (index 0) and leaves the state line untouched.
        if(step == -1) {
            showIcon(0);
            return;
        }

        // Progress 0 picks the step's starting icon from the controller.
        showIcon(mController.getIconIndex(step, 0));
        updateStateText(step, STEP_STATE_PROCESSING, 0);
    }

    @Override
    public void onStepProgress(int step, int progress, String msg) {
        // Each progress report swaps the icon through the controller's mapping and logs the
        // message in white.
        showIcon(mController.getIconIndex(step, progress));
        appLog(msg, Color.WHITE);
    }

    @Override
    public void onStepStop(int step, int result, boolean isCancel, int errCode) {
        // The run ends when result equals the controller's index count or when isCancel is false;
        // otherwise result is taken as the next step to run. Example: with isCancel true and
        // result equal to the count, the step shows as passed in green and Start is enabled. With
        // isCancel false, the step shows as failed in red with errCode, whatever result is. With
        // isCancel true and a smaller result, that step shows as not started and Next is enabled.
        if (result == mController.getIndexCount() || !isCancel) {
            updateStateText(step, isCancel ? STEP_STATE_SUCCESS : STEP_STATE_FAIL, isCancel ? 0 : errCode);
            mStartBtn.setEnabled(true);
        } else {
            updateStateText(result, STEP_STATE_NOT_STARTED, 0);
            mNextBtn.setEnabled(true);
        }
    }

    @Override
    public void onTestFinish(int step, boolean isSuccess, int errCode) {

    }

    @Override
    public void onConnect() {
        // resetAndStart enables Next, then startNextStep disables both buttons and runs the first
        // step at once.
        if(mAutoStart) {
            resetAndStart();
            startNextStep();
        }
        // This runs after the auto-start branch, so Start is enabled even while an auto-started
        // step runs.
        mStartBtn.setEnabled(true);
    }

    @Override
    public void onDisconnect() {

    }

    protected void resetAndStart() {
        Log.d(TAG, "resetAndStart");
        // Start goes off and Next goes on, so the operator must press Next to run the first step.
        mStartBtn.setEnabled(false);
        mNextBtn.setEnabled(true);
        mLogTv.setText("");
        mStateTv.setText("");
        // Shows step 0 as not started, which also writes a banner line into the log that was just
        // cleared.
        updateStateText(0, STEP_STATE_NOT_STARTED, 0);
        // Stopping first ends any previous run before the new one is started.
        mTestManager.stop();
        mTestManager.start();
    }

    protected void startNextStep() {
        Log.d(TAG, "startNextStep");
        mStartBtn.setEnabled(false);
        mNextBtn.setEnabled(false);
        // Resetting the timestamp makes the elapsed seconds in the log count from this Next press.
        mStartTimestamp = System.currentTimeMillis();
        mTestManager.nextStep();
    }

    protected void updateStateText(int step, int state, int errCode) {
        StringBuilder sb = new StringBuilder();
        int logColor = Color.WHITE;
        // PROCESSING has no case and keeps the default white; NOT_STARTED uses a fixed ARGB color.
        switch (state) {
            case STEP_STATE_FAIL: {
                logColor = Color.RED;
                break;
            }
            case STEP_STATE_SUCCESS: {
                logColor = Color.GREEN;
                break;
            }
            case STEP_STATE_NOT_STARTED: {
                logColor = 0xFFFF6611;
                break;
            }
        }

        // The title comes from the controller's title index for the step, not from the step number
        // itself.
        final String title = FactoryTestResource
                .getTestTitle(this, mController.getTitleIndex(step));
        getStateText(title, state, errCode, sb);
        final String content = sb.toString();
        mStateTv.setText(content);
        mStateTv.setTextColor(logColor);
        // The same text goes to the log, framed by equals signs and in the same color.
        appLog("===== " + content + " ====", logColor);
    }

    /**
     * Writes the state prefix first. An unknown state adds no prefix. Then comes the title, or
     * failure text when errCode is nonzero, with one fail prefix in all.
     */
    protected void getStateText(String title, int state, int errCode, StringBuilder sb) {
        switch (state) {
            case STEP_STATE_NOT_STARTED:
                sb.append(getString(R.string.ft_execute));
                break;
            case STEP_STATE_PROCESSING:
                sb.append(getString(R.string.ft_processing));
                break;
            case STEP_STATE_FAIL:
                sb.append(getString(R.string.ft_fail));
                break;
            case STEP_STATE_SUCCESS:
                sb.append(getString(R.string.ft_pass));
                break;
            default:
                break;
        }

        //加上项目名称
        if (errCode == 0) {
            sb.append(title);
        } else {
            //加上失败前缀, unless the FAIL state has already written it
            if (state != STEP_STATE_FAIL) {
                sb.append(getString(R.string.ft_fail));
            }
            // Example: state PROCESSING with errCode 5 gives the processing prefix, the fail
            // prefix, then ft_ret_common_failed formatted with 5 and the title.
            sb.append(String.format(getString(R.string.ft_ret_common_failed), errCode, title));
        }
    }

    private long mStartTimestamp = 0;

    protected void appLog(String log, int color) {
        long now = System.currentTimeMillis();
        // The first log line before any Next press fixes the reference time, so it shows 0.0s.
        if (mStartTimestamp == 0) {
            mStartTimestamp = now;
        }
        // Example: a start at 10000 ms and now at 12345 ms give 2.345 seconds, printed by %.1f as
        // 2.3.
        float passSeconds = (now - mStartTimestamp) / 1000.F;
        StringBuilder logBuilder = new StringBuilder();
        // The newline goes only before later lines, so the log never begins with an empty line.
        if (mLogTv.length() > 0)
            logBuilder.append("\n");
        logBuilder.append(DateFormat.format("kk:mm:ss", now));
        logBuilder.append(" [").append(String.format("%.1f", passSeconds)).append("s] ");
        logBuilder.append(log);

        SpannableString str = new SpannableString(logBuilder.toString());
        // The span covers the whole appended chunk, leading newline included, so each line keeps
        // its own color.
        str.setSpan(new ForegroundColorSpan(color),
                0, logBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mLogTv.append(str);

        lazyScrollToBottom();
    }

    /**
     * Scroll to the bottom of the scrollview after the new text has appended.
     */
    private void lazyScrollToBottom() {
        if (willScroll.get()) {
            return;
        }
        willScroll.set(true);
        //scroll to the bottom
        final ScrollView sv = (ScrollView) mLogTv.getParent();
        // The scroll runs 100 ms later, after this call returns; the flag clears only then, so
        // calls inside that window add no second scroll.
        sv.postDelayed(() -> {
            // The text's measured height minus the viewport height is the offset that brings the
            // last line to the bottom.
            int scrollY = mLogTv.getMeasuredHeight() - sv.getHeight();
            sv.scrollTo(0, scrollY);
            willScroll.set(false);
        }, 100);
    }

    protected ImageView addFingerPressIconView() {
        ImageView icon = new ImageView(this);
        // Size and position come from build constants in pixels. The icon is added to the window's
        // decor view, a FrameLayout, above the inflated layout.
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(BuildConfig.FINGER_ICON_WIDTH, BuildConfig.FINGER_ICON_HEIGHT);
        icon.setX(BuildConfig.FINGER_ICON_X);
        icon.setY(BuildConfig.FINGER_ICON_Y);
        icon.setLayoutParams(p);
        ViewGroup vg = (ViewGroup)getWindow().getDecorView();
        vg.addView(icon);
        return icon;
    }

    protected void showIcon(int iconIndex) {
        Log.d(TAG, "showIcon iconIndex = " + iconIndex);
        mFingerIcon.setVisibility(View.VISIBLE);
        // Because the image is cleared first, an index outside 0 to 2 leaves the icon visible with
        // no image and its previous background.
        mFingerIcon.setImageDrawable(null);

        int id = 0;
        // Look up the icon drawable id by its resource name
        try {
            // The drawable is found through reflection by its field name in R.drawable; if that
            // fails, the stack trace is printed and id stays 0.
            id = R.drawable.class.getField(BuildConfig.ICON_RES_NAME).getInt(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (iconIndex) {
            // Index 0 shows the looked-up drawable as background only; 1 adds the cross image over
            // that background; 2 drops the background and shows a different image alone.
            case 0: {
                mFingerIcon.setBackground(getDrawable(id));
                mFingerIcon.setImageDrawable(null);
                break;
            }
            case 1: {
                mFingerIcon.setBackground(getDrawable(id));
                mFingerIcon.setImageResource(R.mipmap.cross_circle);
                break;
            }
            case 2: {
                mFingerIcon.setBackground(null);
                mFingerIcon.setImageResource(R.mipmap.chess_icon_0401);
                break;
            }
        }

    }

    protected void hideNavigation() {
        // getWindowInsetsController can return null when the decor view is not attached to a
        // window, hence the check; showNavigation works the same way.
        WindowInsetsController wic = getWindow().getDecorView().getWindowInsetsController();
        if (wic != null) {
            wic.hide(WindowInsets.Type.navigationBars());
        }
    }

    protected void showNavigation() {
        WindowInsetsController wic = getWindow().getDecorView().getWindowInsetsController();
        if (wic != null) {
            wic.show(WindowInsets.Type.navigationBars());
        }
    }
}
