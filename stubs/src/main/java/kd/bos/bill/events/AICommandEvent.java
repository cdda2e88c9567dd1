/* Stand-in for the platform's AI command event: the command and the plug-in's result. */
package kd.bos.bill.events;

import java.util.EventObject;

import kd.bos.entity.api.AICommand;
import kd.bos.entity.api.ApiResult;

public class AICommandEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private ApiResult result;

    public AICommandEvent(AICommand command) {
        super(command);
    }

    public AICommand getCommand() {
        return (AICommand) getSource();
    }

    public ApiResult getResult() {
        return result;
    }

    public void setResult(ApiResult result) {
        this.result = result;
    }
}
