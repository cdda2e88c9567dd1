/*
 * Stand-in for the platform's AI assistant command plug-in base, with the host's call that
 * runs a plug-in on a parameter map and gives its reply as JSON.
 */
package kd.bos.bill;

import java.util.Map;

import kd.bos.ai.util.JsonUtil;
import kd.bos.bill.events.AICommandEvent;
import kd.bos.entity.api.AICommand;

public abstract class AbstractBillWebApiPlugin {

    public void doAICommand(AICommandEvent e) {
    }

    /** Creates the plug-in, runs its command on the parameters and answers the result's data as JSON. */
    public static String invoke(Class<? extends AbstractBillWebApiPlugin> pluginClass, Map<String, Object> parameters) {
        AbstractBillWebApiPlugin plugin;
        try {
            plugin = pluginClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        AICommandEvent event = new AICommandEvent(new AICommand(parameters));
        plugin.doAICommand(event);
        return JsonUtil.encodeToString(event.getResult() == null ? null : event.getResult().getData());
    }
}
