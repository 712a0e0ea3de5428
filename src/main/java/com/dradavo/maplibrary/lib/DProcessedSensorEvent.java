package com.dradavo.maplibrary.lib;

/**
 * A sensor reading after processing, as handed to DSensorEventListener.onDSensorChanged.
 */
public class DProcessedSensorEvent {
}
