package com.component.secure;

public abstract class ConfigRequestDataPreloader {

    /**
     * A class initializes once, so calling this again has no further effect.
     */
    public static void preload() {
        // Reading the static instance makes sure the class is initialized.
        kotlinx.serialization.KSerializer<ConfigRequestData> instance = ConfigRequestData.Companion.serializer();
    }
}
