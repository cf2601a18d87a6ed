/*
 * Fans step-detector sensor events out to a set of step listeners, logging each event and the
 * listener count; accuracy changes are ignored. StepSensor creates it with its general listener
 * set.
 */
package com.belvetia.butler.bloodpressure.service;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.belvetia.butler.bloodpressure.service.StepSensor.OnStepChangeListener;
import com.belvetia.butler.bloodpressure.util.LogUtils;

import java.util.Iterator;
import java.util.Set;

/**
 * 计步检测传感器的监听器
 */
public class StepDetectorSensorEventListener implements SensorEventListener {

    private static final String TAG = "StepDetectorSensorEventListener";
    
    //步数监听器
    private Set<OnStepChangeListener> listeners;
    
    /**
     * 传感器事件监听器
     * @param listeners 统计步数的监听器
     */
    public StepDetectorSensorEventListener(Set<OnStepChangeListener> listeners) {
        // Holds the caller's set, not a copy, so add and remove calls on StepSensor take effect
        // here.
        this.listeners = listeners;
    }
    
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        LogUtils.i(TAG, "检测到步数！！！");
        LogUtils.i(TAG, "listeners的个数：" + listeners.size());
        //通知所有统计步数的监听器，步数变化了
        Iterator<OnStepChangeListener> iterator = listeners.iterator();
        // Each listener gets the same SensorEvent object.
        while(iterator.hasNext()){
            OnStepChangeListener listener = iterator.next();
            listener.onStepChange(event);
        }
    }
    
}
