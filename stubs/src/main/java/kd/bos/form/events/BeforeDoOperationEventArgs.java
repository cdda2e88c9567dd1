/* Stand-in for the platform's before-operation event: its source is the operation. */
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeDoOperationEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    public BeforeDoOperationEventArgs(Object operation) {
        super(operation);
    }
}
