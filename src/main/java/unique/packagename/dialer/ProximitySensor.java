/*
 * Turns the screen off while something is near the proximity sensor, using one of three strategies
 * picked once in the constructor. If reflection finds PowerManager's proximity wake-lock flag, its
 * release flag and release(int), those are used. Otherwise, on API 21 and later, the public
 * PROXIMITY_SCREEN_OFF_WAKE_LOCK is used. Otherwise a no-op strategy makes setEnabled do nothing.
 * Callers only call setEnabled, which is forwarded to the chosen strategy.
 */
package unique.packagename.dialer;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.PowerManager;

import com.jalvatra.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@Deprecated
public class ProximitySensor {
    private IProximitySensorStrategy mStrategy;

	private Context mContext;
	
    
    public ProximitySensor(Context context) {
        mContext = context;
        chooseStrategy();
    }

    private void chooseStrategy() {
        // This check comes first, so on any device where all three reflective lookups succeed this
        // strategy is used even at API 21 and above.
        if(UndocumentedWakeLockStrategy.isSupported()){
            Log.d("Using undocumented strategy for proximity sensor");
            mStrategy = new UndocumentedWakeLockStrategy(mContext);
        }else if(Build.VERSION.SDK_INT >= 21){
        	Log.d("Using manual screen control strategy for proximity sensor");
        	mStrategy = new LollipopScreenControlStrategy(mContext);
        }
        else{
            mStrategy = new DummyWakeLockStrategy();
        }
    }

    public void setEnabled(boolean enabled){
        mStrategy.setEnabled(enabled);
    }
    
    interface IProximitySensorStrategy {
        void setEnabled(boolean enabled);
    }
    
    
    /**
     * The flag values and the release(int) method are looked up by reflection, cached in static
     * fields, and the wake lock is created with the looked-up flag.
     */
    static class UndocumentedWakeLockStrategy implements IProximitySensorStrategy{

        private Context mContext;
        /**
         * Static, so each new instance replaces the lock that all instances share.
         */
        private static PowerManager.WakeLock mProximityWakeLock;
        private static int sWakelockFlag;
        private static int sWakeLockReleaseFlag;
        private static Method sRelease;
        
        /**
         * Order matters: the flags must be read before createWakeLock uses sWakelockFlag. A flag
         * whose read fails keeps its static default of 0.
         */
        public UndocumentedWakeLockStrategy(Context context){
            mContext = context;
            obtainFlagValues();
            obtainFunctions();
            createWakeLock();
        }
        
        private void createWakeLock() {
            mProximityWakeLock = ((PowerManager) mContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(sWakelockFlag, "Vippie");
        }

        private void obtainFlagValues() {
            
            Field proximityWakelockFlagField = getWakeLockFlagField();
            if (proximityWakelockFlagField != null) {
                try {
                    // The field is static, so the argument to getInt is ignored and only the class
                    // constant's value is read.
                    sWakelockFlag = proximityWakelockFlagField.getInt(PowerManager.class);
                    Log.v(String.format("PROXIMITY_SCREEN_OFF_WAKE_LOCK = %d", sWakelockFlag));
                } catch (Exception e) {
                   Log.w("Error while reading flag value: " + e);
                }
            }
            
            Field proximityWakelockReleaseFlagField = getWakeLockReleaseFlagField();
            if(proximityWakelockReleaseFlagField != null){
                try{
                    sWakeLockReleaseFlag = proximityWakelockReleaseFlagField.getInt(PowerManager.class);
                    Log.v(String.format("WAIT_FOR_PROXIMITY_NEGATIVE = %d",sWakeLockReleaseFlag));
                }catch(Exception e){
                    Log.w("Error while reading flag value: " + e);
                }
            }
        }
        
        private void obtainFunctions(){
            sRelease = getReleaseMethod();
        }
        
        @Override
        public void setEnabled(boolean enabled) {
            // The isHeld checks make repeated calls harmless: enabling twice acquires once, and
            // disabling a lock that is not held does nothing.
            if (enabled) {
                if (!mProximityWakeLock.isHeld()) {
                    mProximityWakeLock.acquire();
                }
            }
            else {
                if (mProximityWakeLock.isHeld()) {
                    releaseWakeLock();
                }
            }
        }
        
        private void releaseWakeLock(){
            try{
                // Passes the cached release flag to release(int); if invoke throws, the error is
                // only logged and the lock may stay held.
                sRelease.invoke(mProximityWakeLock, sWakeLockReleaseFlag);
            }catch(Exception e){
                Log.e("Error while releasing proximity wakelock: " + e);
            }
        }

        
        /**
         * All three lookups must succeed; if any returns null, chooseStrategy falls through to the
         * other strategies.
         */
        public static boolean isSupported() {
            Field flagField = getWakeLockFlagField();
            Field releaseFlagField = getWakeLockReleaseFlagField();
            Method releaseMethod = getReleaseMethod();
            return flagField != null && releaseFlagField != null && releaseMethod != null;
        }
        
        private static Field getWakeLockFlagField() {
            Field flagField = null;
            try {
                // Any lookup failure is logged as a warning and yields null rather than an
                // exception.
                flagField = PowerManager.class.getDeclaredField("PROXIMITY_SCREEN_OFF_WAKE_LOCK");
            } catch (Exception e) {
                Log.w("PROXIMITY_SCREEN_OFF_WAKE_LOCK obtain error: " + e);
            }
            return flagField;
        }
        
        private static Field getWakeLockReleaseFlagField(){
            Field flagField = null;
            try {
                flagField = PowerManager.class.getDeclaredField("WAIT_FOR_PROXIMITY_NEGATIVE");
            } catch (Exception e) {
                Log.w("WAIT_FOR_PROXIMITY_NEGATIVE obtain error: " + e);
            }
            return flagField;
        }
        
        private static Method getReleaseMethod(){
            Method method = null;
            try {
                method = PowerManager.WakeLock.class.getMethod("release", int.class);
            } catch (Exception e) {
                Log.w("release method obtain error: " + e);
            }
            return method;
        }
        
    }
    
    
    /**
     * Used when neither other strategy applies, so enabling proximity handling has no effect.
     */
    static class DummyWakeLockStrategy implements IProximitySensorStrategy{

        public void setEnabled(boolean enabled) {
        }
    }
    
    /**
     * setEnabled holds or releases one PROXIMITY_SCREEN_OFF_WAKE_LOCK so the system switches the
     * screen off itself. The sensor listener drives the same lock: it acquires it on a near
     * reading and releases it otherwise.
     */
    static class LollipopScreenControlStrategy implements IProximitySensorStrategy
    {
    	static class ProximitySensorListener implements SensorEventListener{
    		private static final float PROXIMITY_SENSOR_SCREEN_TURN_OFF_DISTANCE = 20;
    		final LollipopScreenControlStrategy strategy;
    		
    		ProximitySensorListener(LollipopScreenControlStrategy strategy){
    			this.strategy = strategy;
    		}
    		
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}

			public void onSensorChanged(SensorEvent event) {
				// Only a reading of exactly 0 counts as near: setScreenEnabled(false) then
				// acquires the proximity lock, and any other value releases it.
				if(event.values[0] == 0){
					strategy.setScreenEnabled(false);
				}
				else{
					strategy.setScreenEnabled(true);
				}
			}
    		
    	}
    	
    	private Context mContext;
    	private SensorEventListener mProximitySensorListener;
    	/**
    	 * Static, so the null check in acquirePartialWakeLock is shared by all instances: a lock
    	 * held by one instance is not created again by another, and either can release it.
    	 */
    	private static PowerManager.WakeLock mPartialWakeLock;
    	private PowerManager.WakeLock mWakeLock;
    	
    	public LollipopScreenControlStrategy(Context context){
    		mContext = context;
    	}
    	
    	
    	
		public void setEnabled(boolean enabled) {
			acquirePartialWakeLock(enabled);
		}
		
		private void enableProximitySensor(){
			SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
			Sensor proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			
			// Unregisters any earlier listener first, so enabling again never leaves two listeners
			// registered.
			if(mProximitySensorListener != null){
				sensorManager.unregisterListener(mProximitySensorListener, proximitySensor);
			}
			
			mProximitySensorListener = new ProximitySensorListener(this);
			boolean registered = sensorManager.registerListener(mProximitySensorListener, proximitySensor, SensorManager.SENSOR_DELAY_FASTEST);
			Log.d(String.format("Proximity sensor enabled: %b", registered));
		}
		
		private void disableProximitySensor(){
			if(mProximitySensorListener != null){
				SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
				Sensor proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
				sensorManager.unregisterListener(mProximitySensorListener, proximitySensor);
				
				mProximitySensorListener = null;
			}
			
			Log.d("Proximity sensor disabled");
		}

		final void setScreenEnabled(boolean enabled){
			Log.v("setScreenEnable: " + enabled);
			
			mContext.getSystemService(Context.POWER_SERVICE);
			
			// The flag is inverted because turning the screen off means holding the proximity
			// lock, and turning it on means releasing it.
			acquirePartialWakeLock(!enabled);	
		}
		
		private void acquireFullWakeLock(boolean enabled){
			PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
			
			if(enabled){
				if(mWakeLock == null){
					mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Vippie");
					mWakeLock.acquire();
				}
			}
			else{
				if(mWakeLock != null){
					mWakeLock.release();
					mWakeLock = null;
				}
			}
		}
		
		/**
		 * The field's null state tracks whether the lock is held: it is acquired once while null,
		 * and setting it back to null after release lets a later enable build a fresh lock.
		 */
		private void acquirePartialWakeLock(boolean enabled){
			PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
			
			if(enabled){
				if(mPartialWakeLock == null){
					mPartialWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "Vippie");
					mPartialWakeLock.acquire();
					Log.v("Partial wakelock acquired");
				}
			}
			else{
				if(mPartialWakeLock != null){
					mPartialWakeLock.release();
					mPartialWakeLock = null;
				}
			}
		}

    }

}
