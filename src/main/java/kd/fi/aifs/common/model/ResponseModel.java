package kd.fi.aifs.common.model;

/**
 * A reply to the AI assistant: the kind of reply ("numberCard", "text" or "selects") and its data.
 */
public class ResponseModel {

    /**
     * Final: a reply's type and data never change after creation.
     */
    private final String type;
    private final Object data;

    /**
     * Private, so the type is always one of the three the factories set.
     */
    private ResponseModel(String type, Object data) {
        this.type = type;
        this.data = data;
    }

    public static ResponseModel createNumberCardResponse(NumberCardModel numberCard) {
        return new ResponseModel("numberCard", numberCard);
    }

    public static ResponseModel createTextResponse(String text) {
        return new ResponseModel("text", text);
    }

    public static ResponseModel createSelectsResponse(SelectsModel selects) {
        return new ResponseModel("selects", selects);
    }

    public String getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
