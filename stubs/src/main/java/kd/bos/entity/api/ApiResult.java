/* Stand-in for the platform's API result. */
package kd.bos.entity.api;

public class ApiResult {

    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
