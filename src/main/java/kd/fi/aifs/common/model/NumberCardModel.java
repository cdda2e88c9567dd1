/*
 * Holds a number card's content in plain mutable fields with getters and setters. Both detail
 * lists use the immutable name-value CardDetail type. Nothing here checks the values, and the
 * setters store the given list references as they are.
 */
package kd.fi.aifs.common.model;

import java.util.List;

/**
 * A number card: a title, the ratio details, the numeral details and a description.
 */
public class NumberCardModel {

    private String title;
    /**
     * The caller's list object is kept itself, so later changes to that list show through the
     * card.
     */
    private List<CardDetail> ratioDetail;
    private List<CardDetail> numeralDetail;
    private String desc;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<CardDetail> getRatioDetail() {
        return ratioDetail;
    }

    public void setRatioDetail(List<CardDetail> ratioDetail) {
        this.ratioDetail = ratioDetail;
    }

    public List<CardDetail> getNumeralDetail() {
        return numeralDetail;
    }

    public void setNumeralDetail(List<CardDetail> numeralDetail) {
        this.numeralDetail = numeralDetail;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * One name and value line of a card, fixed at construction. The constructor accepts nulls for
     * either part.
     */
    public static class CardDetail {

        private final String name;
        private final String value;

        public CardDetail(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
