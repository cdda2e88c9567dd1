/* Stand-in for the platform's error codes. */
package kd.bos.exception;

public class BosErrorCode {
    public static final ErrorCode paramError = new ErrorCode("bos.paramError", "%s");
}
