/*
 * Process-wide singleton that finds the step counter and step detector sensors and sends their
 * events to two separate listener sets. Callers get it from getInstance, add listeners, then call
 * the register methods; events reach the listeners only after registration. The counter sensor
 * feeds listeners4Count and the detector feeds listeners, so each add or remove method works on
 * one set only. releseInstance unregisters both sensor listeners and clears the singleton, so the
 * next getInstance builds a fresh object with empty sets.
 */
package com.belvetia.butler.bloodpressure.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Build;

import com.belvetia.butler.bloodpressure.util.LogUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

//记步传感器
public class StepSensor {

	private String TAG = StepSensor.this.getClass().getSimpleName();
	//传感器是否以可唤醒的方式注册
	private boolean StepCounterSensorisWakeUpSensor;
	private boolean StepDetectorSensorisWakeUpSensor;
	//步数监听器的集合
	private Set<OnStepChangeListener> listeners = new HashSet<OnStepChangeListener>();
	//步数监听器的集合(计步传感器使用)
	private Set<OnStepChangeListener> listeners4Count = new HashSet<OnStepChangeListener>();
	// 上下文   
	private Context mContext;
	//传感器管理器
	private SensorManager sensorManager;
	//传感器
    private Sensor stepCounterSensor,stepDetectorSensor;
    //传感器事件监听器
    private StepCounterSensorEventListener stepCounterSensorEventListener;
    private StepDetectorSensorEventListener stepDetectorSensorEventListener;
    //StepSensor 仅仅有一个实例
    public static StepSensor instance;
    //线程锁
    private static Lock lock = new ReentrantLock();
	
	/**
	 * 构造方法
	 */
	private StepSensor(Context context){
		mContext=context;
		//获取传感器管理器并创建监听器
		sensorManager=(SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		// Both sets are handed over by reference, so listeners added after this point still get
		// events.
		stepCounterSensorEventListener = new StepCounterSensorEventListener(listeners4Count);
		stepDetectorSensorEventListener = new StepDetectorSensorEventListener(listeners);
		//SDK versionCode>=21(android 5.0+)
		if(Build.VERSION.SDK_INT >= 21){
		    //获取可唤醒的计步传感器
            stepCounterSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER,true);
            //获取可唤醒的计步检测传感器
            stepDetectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR,true);
            // The wake-up lookup returns null when the device has no wake-up variant, so the plain
            // sensor is used instead.
            if(stepCounterSensor == null){
                //没有可唤醒的计步传感器，获取默认的传感器
                stepCounterSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            }
            if(stepDetectorSensor == null){
                //没有可唤醒的步行检测传感器，获取默认的传感器
                stepDetectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
            }
        }else if(Build.VERSION.SDK_INT >= 19){
            //获取计步传感器
            stepCounterSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            //获取计步检测传感器
            stepDetectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        }
	}
	
	/**
	 * Duplicates are rejected by the Set, returning false; a null listener throws
	 * NullPointerException.
	 */
	public boolean addOnStepCountChangeListener(OnStepChangeListener listener){
	    if(listener == null){
            throw new NullPointerException("设置了空的监听器！");
        }
        return listeners4Count.add(listener);
    }
	
	/**
	 * Returns false when the listener was not in the count set.
	 */
	public boolean removeOnStepCountChangeListener(OnStepChangeListener listener){
        if(listener == null){
            throw new NullPointerException("不能移除空的监听器！");
        }
        return listeners4Count.remove(listener);
    }
	
	/**
	 * Stays false until registerStepCounterSensorEventListener takes the wake-up path.
	 */
	public boolean isStepCounterSensorisWakeUpSensor(){
	    return this.StepCounterSensorisWakeUpSensor;
	}
	
	public boolean isStepDetectorSensorisWakeUpSensor(){
        return this.StepDetectorSensorisWakeUpSensor;
    }
	
	/** 
     * 添加步数变化监听器 
     */  
	public boolean addOnStepChangeListener(OnStepChangeListener listener){
	    if(listener == null){
            throw new NullPointerException("设置了空的监听器！");
        }
	    // Goes into the detector set, not the counter set.
	    return listeners.add(listener);
	}
	
	/** 
     * 移除步数变化监听器 
     */  
    public boolean removeOnStepChangeListener(OnStepChangeListener listener) {  
        if(listener == null){
            throw new NullPointerException("不能移除空的监听器！");
        }
        // Returns false when the listener was not registered.
        return this.listeners.remove(listener);  
    } 
    
    /**
     * 注册计步传感器监听器
     */
    public boolean registerStepCounterSensorEventListener(){
        // Stays false when the sensor is missing, for example below API 19, where the constructor
        // finds no sensors.
        boolean registerState = false;
        if(Build.VERSION.SDK_INT >= 21){
            if(stepCounterSensor != null && stepCounterSensor.isWakeUpSensor()){
                LogUtils.i(TAG,"检测到记步传感器是可唤醒的！");
                // The fourth argument is the maximum report latency in microseconds, so the system
                // may batch events for up to 4 seconds before delivering them.
                registerState = sensorManager.registerListener(
                        stepCounterSensorEventListener, 
                        stepCounterSensor, 
                        SensorManager.SENSOR_DELAY_UI,4000000);
                StepCounterSensorisWakeUpSensor = true;
            }else if(stepCounterSensor != null){
                //注册运动传感器事件监听器
                registerState = sensorManager.registerListener(
                        stepCounterSensorEventListener, 
                        stepCounterSensor, 
                        SensorManager.SENSOR_DELAY_UI);
            }
        }else if(stepCounterSensor != null){
            //注册运动传感器事件监听器
            registerState = sensorManager.registerListener(
                    stepCounterSensorEventListener, 
                    stepCounterSensor, 
                    SensorManager.SENSOR_DELAY_UI);
        }
        return registerState;
    }
    
    /**
     * 注册计步检测传感器监听器
     */
    public boolean registerStepDetectorSensorEventListener(){
        boolean registerState = false;
        // Uses the same three-way choice as the counter: wake-up with batching, plain on API 21+,
        // plain below.
        if(Build.VERSION.SDK_INT >= 21){
            if(stepDetectorSensor != null && stepDetectorSensor.isWakeUpSensor()){
                LogUtils.i(TAG, "检测到步行检测传感器是可唤醒的！");
                //注册运动传感器事件监听器
                registerState = sensorManager.registerListener(
                        stepDetectorSensorEventListener, 
                        stepDetectorSensor, 
                        SensorManager.SENSOR_DELAY_UI,4000000);
                StepDetectorSensorisWakeUpSensor = true;
            }else if(stepDetectorSensor != null){
                //注册运动传感器事件监听器
                registerState = sensorManager.registerListener(
                        stepDetectorSensorEventListener, 
                        stepDetectorSensor, 
                        SensorManager.SENSOR_DELAY_UI);
            }
        }else if(stepDetectorSensor != null){
            //注册运动传感器事件监听器
            registerState = sensorManager.registerListener(
                    stepDetectorSensorEventListener, 
                    stepDetectorSensor, 
                    SensorManager.SENSOR_DELAY_UI);
        }
        return registerState;
    }
    
	/**
	 * 获取StepSensor的单例
	 */
	public static StepSensor getInstance(Context context){
	    // The first check avoids locking once the instance exists, and the second stops two
	    // threads that both saw null from each building one; the context from the first call is
	    // the one kept.
	    if(instance == null){
	        try{
	            lock.lock();
	            if(instance == null){
	                instance = new StepSensor(context);
	            }
	        }finally{
	            lock.unlock();
	        }
	    }
	    return instance;
	}
	
	/**
	 * Unregistering both listeners stops event delivery; the listener sets stay with this old
	 * object and are not moved to any later instance.
	 */
	public void releseInstance(){
	    sensorManager.unregisterListener(stepCounterSensorEventListener,stepCounterSensor);
	    sensorManager.unregisterListener(stepDetectorSensorEventListener,stepDetectorSensor);
	    // Clearing the field makes the next getInstance call construct a new StepSensor.
	    instance = null;
	    System.gc();
	}
	
	@Override
	protected void finalize() throws Throwable {
	    super.finalize();
	    // Logs when the garbage collector finalizes this object, showing that a released instance
	    // was reclaimed.
	    LogUtils.i(TAG, "销毁StepSensor对象.");
	}
	
	/** 
     * 步数监听器，当步数发生变化时被调用。 
     */  
    public static interface OnStepChangeListener {  
        /** 
         * 当步数变化时被调用。 
         */  
        public void onStepChange(SensorEvent event);  
    }  
	
}
