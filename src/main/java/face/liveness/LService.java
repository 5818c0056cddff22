/*
 * Service built on ServiceBase under the given label; each createTask call returns a new
 * LivenessCallback bound to the application context.
 */
package face.liveness;

import service.TaskBase;
import service.ServiceBase;

public class LService extends ServiceBase {

    public LService() {
        super("Liveness-LService");
    }

    @Override
    protected TaskBase createTask() {
        return new LivenessCallback(getApplicationContext());
    }
}
