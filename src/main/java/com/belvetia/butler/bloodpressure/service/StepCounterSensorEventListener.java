/*
 * Forwards every step-counter sensor event to a set of step listeners and ignores accuracy
 * changes. StepSensor builds it with its count listener set and registers it with the sensor
 * manager.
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
 * 计步传感器的监听器
 */
public class StepCounterSensorEventListener  implements SensorEventListener{

    private static final String TAG = "StepCounterSensorEventListener";
    
    //监听器
    private Set<OnStepChangeListener> listeners;
    
    /**
     * 传感器事件监听器
     * @param listeners 统计步数的监听器
     */
    public StepCounterSensorEventListener(Set<OnStepChangeListener> listeners) {
        // The set is kept by reference, so listeners later added to or removed from it by
        // StepSensor get events too.
        this.listeners = listeners;
    }
    
    @Override
    public void onSensorChanged(SensorEvent event) {
        LogUtils.i(TAG,"记步传感器中的监听器的个数："+listeners.size());
        //通知所有统计步数的监听器，步数变化了
        Iterator<OnStepChangeListener> iterator = listeners.iterator();
        // Every listener receives the same SensorEvent object.
        while(iterator.hasNext()){
            OnStepChangeListener listener = iterator.next();
            listener.onStepChange(event);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

}
