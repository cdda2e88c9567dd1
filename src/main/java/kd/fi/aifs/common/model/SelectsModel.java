package kd.fi.aifs.common.model;

import java.util.List;

/**
 * Choices offered to the user: a title and the items, each a value and the name shown.
 */
public class SelectsModel {

    private final String title;
    private final List<SelectItem> items;

    /**
     * The items list is held as passed.
     */
    public SelectsModel(String title, List<SelectItem> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public List<SelectItem> getItems() {
        return items;
    }

    /**
     * The value is what a pick sends back; the name is what the user sees.
     */
    public static class SelectItem {

        private final String value;
        private final String name;

        public SelectItem(String value, String name) {
            this.value = value;
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }
}
