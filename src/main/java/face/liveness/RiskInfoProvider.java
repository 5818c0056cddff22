/*
 * Supplies the settings of the LIVENESS_RISK_INFO upload to its InfoProvider base: the context
 * from BaseSdk, the ".rsk" file suffix, version "1.0" and an empty clearCache. Upload parameters
 * are encrypted by passing them unchanged to DeviceIdentity.encryptParams. getExtraInfo adds the
 * liveness id, finish flag and error message, read from LivenessState at call time.
 */
package face.liveness;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import core.BaseSdk;
import info.InfoProvider;

class RiskInfoProvider extends InfoProvider
{
    @Override
    public Context getContext() {
        return BaseSdk.getContext();
    }
    
    @Override
    public void clearCache() {
    }
    
    @Override
    public String getFileSuffix() {
        return ".rsk";
    }
    
    @Override
    public String encrypt(final String fileName, final String suffix, final String deviceId, final String event, final long size, final long time) {
        return DeviceIdentity.encryptParams(fileName, suffix, deviceId, event, size, time);
    }
    
    @Override
    public String getEventName() {
        return "LIVENESS_RISK_INFO";
    }
    
    @Override
    public Map getExtraInfo() {
        final Map hashMap = new HashMap();
        // Prefixing "" turns a null id or message into the text "null". liveness_success stays a
        // Boolean.
        hashMap.put("liveness_id", "" + LivenessState.getUserId());
        hashMap.put("liveness_success", LivenessState.isFinished());
        hashMap.put("liveness_error_code", "" + LivenessState.getErrorMessage());
        return hashMap;
    }
    
    @Override
    public String getVersion() {
        return "1.0";
    }
}
