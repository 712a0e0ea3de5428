/*
 * Keeps one shared instance that, once created, starts a 3D compass processed sensor and passes
 * each reading to every registered listener as whole degrees. The sensor's first value is treated
 * as radians, rounded to degrees, and negative results are shifted into 0..359. close() stops the
 * sensor and clears the instance, so the next getInstance call builds a new one and starts the
 * sensor again.
 */
package com.dradavo.maplibrary.lib;

import android.content.Context;

import com.dradavo.maplibrary.lib.interfaces.DProcessedEventListener;

import java.util.HashMap;
import java.util.Map;

public class Compass {


    private Context context;

    private HashMap<CompassListener,CompassListener>compassListens=new HashMap<>();

    private static Compass compass;

    private Compass(){}

    /**
     * Once an instance exists, the context passed on later calls is ignored.
     */
    public static Compass getInstance(Context context){
        if (compass==null){
            compass=new Compass(context);
        }
        return compass;
    }



    private Compass(Context context) {
        this.context = context;
        initServices();
    }

    private void initServices() {

        DSensorManager.startDProcessedSensor(context, DProcessedSensor.TYPE_3D_COMPASS, processedEventListener);

    }

    DProcessedEventListener processedEventListener = new DProcessedEventListener() {
        @Override
        public void onProcessedValueChanged(DSensorEvent event) {

            // Example: -0.5 radians becomes -28.6 degrees, rounds to -29, then is shifted to 331.
            int i = (int) Math.round(Math.toDegrees(event.values[0]));
            // map negative azimuth into the 0..359 range
            if (i < 0) {
                i += 360;
                i %= 360;
            }

            onCompassChanged(i,event);


        }
    };

    private void onCompassChanged(float orientation,DSensorEvent event){

        for (Map.Entry<CompassListener,CompassListener>entry:compassListens.entrySet()){
            entry.getValue().onCompassChanged(orientation,event);
        }

    }

    public void close(){
        DSensorManager.stopDSensor();
        compass=null;
    }

    public void registerCompassListen(CompassListener compassListener){

        // A listener already present is not added again, so it receives each reading only once.
        if (!compassListens.containsKey(compassListener)){
            compassListens.put(compassListener,compassListener);
        }

    }

    public CompassListener unRegisterCompassListen(CompassListener compassListener){

        if (compassListens.containsKey(compassListener)){
            return compassListens.remove(compassListener);
        }
        // Returns null when the listener was not registered.
        return null;
    }

    public interface CompassListener{

        void onCompassChanged(float orientation,DSensorEvent event);
        void onCompassStart();
        void onCompassClose();
    }



}
