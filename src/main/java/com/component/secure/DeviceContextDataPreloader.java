package com.component.secure;

public abstract class DeviceContextDataPreloader {

    /**
     * A class initializes once, so calling this again has no further effect.
     */
    public static void preload() {
        // Reading the static instance makes sure the class is initialized.
        kotlinx.serialization.KSerializer<DeviceContextData> instance = DeviceContextData.Companion.serializer();
    }
}
