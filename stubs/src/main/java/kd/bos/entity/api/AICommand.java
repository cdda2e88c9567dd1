/* Stand-in for the platform's AI assistant command: its parameters. */
package kd.bos.entity.api;

import java.util.Map;

public class AICommand {

    private final Map<String, Object> parameter;

    public AICommand(Map<String, Object> parameter) {
        this.parameter = parameter;
    }

    public Map<String, Object> getParameter() {
        return parameter;
    }
}
