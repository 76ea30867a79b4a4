/*
 * Base for chat screens that reads the session id and an optional SessionCustomization from the
 * launching intent. It passes the MessageFragment a subclass builds to switchContent, then routes
 * back presses and activity results to that fragment. When a subclass turns on enableSensor, a
 * proximity listener runs between onResume and onStop. While it runs, it switches
 * MessageAudioControl to earpiece mode when something is near, or whenever the user preference for
 * earpiece mode is on.
 */
package com.netease.nim.uikit.business.session.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.preference.UserPreferences;
import com.netease.nim.uikit.business.session.audio.MessageAudioControl;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.common.activity.BaseUIActivity;

/**
 * 聊天界面的 Activity 基类：intent 里的 account 为会话 id，extras 原样交给子类给出的 MessageFragment。
 * enableSensor 为 true 时，贴近耳朵自动切到听筒播放语音。
 */
public abstract class BaseMessageActivity extends BaseUIActivity {

    protected SessionCustomization customization;
    private MessageFragment messageFragment;
    private SensorManager sensorManager;
    private Sensor proximitySensor;

    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // The listener is registered only with a non-null proximitySensor. A reading below the
            // sensor's maximum range counts as near, so with a maximum of 5, a reading of 0 is
            // near and a reading of 5 is far.
            boolean near = event.values.length > 0 && event.values[0] < proximitySensor.getMaximumRange();
            MessageAudioControl.getInstance(BaseMessageActivity.this)
                    .setEarPhoneModeEnable(near || UserPreferences.isEarPhoneModeEnable());
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /** 放进界面的消息 Fragment */
    protected abstract MessageFragment fragment();

    /** 是否用距离传感器切换听筒 */
    protected boolean enableSensor() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String account = getIntent().getStringExtra("account");
        // A missing account becomes an empty string, so subclasses never see a null sessionId.
        sessionId = account != null ? account : "";
        customization = (SessionCustomization) getIntent().getSerializableExtra("customization");
        // fragment() runs only after sessionId and customization are set, so a subclass building
        // its fragment can rely on them. The result is kept for back-press and result routing.
        messageFragment = (MessageFragment) switchContent(fragment());
        if (enableSensor()) {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            // proximitySensor stays null when the sensor is off, no SensorManager is available, or
            // the device has no proximity sensor. It is non-null only when sensorManager is, so
            // the null checks in onResume and onStop also guard sensorManager.
            proximitySensor = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) : null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (proximitySensor != null) {
            sensorManager.registerListener(sensorListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (proximitySensor != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance to consume the back press. The activity handles it
        // only when there is no fragment or the fragment returns false.
        if (messageFragment == null || !messageFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the fragment and the customization receive every result, with no filtering by
        // request code.
        if (messageFragment != null) {
            messageFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (customization != null) {
            customization.onActivityResult(this, requestCode, resultCode, data);
        }
    }
}
