/*
 * Service built on ServiceBase whose createTask returns a new RiskInfoProvider each time.
 */
package face.liveness;

import service.TaskBase;
import service.ServiceBase;

public class RService extends ServiceBase {

    public RService() {
        super("Liveness-RService");
    }

    @Override
    protected TaskBase createTask() {
        return new RiskInfoProvider();
    }
}
