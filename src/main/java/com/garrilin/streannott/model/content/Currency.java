/*
 * One price entry: a currency string with its amount as a double. VideoOnDemand and
 * FeaturedContentDTO keep lists of these per content.
 */
package com.garrilin.streannott.model.content;

import java.io.Serializable;

/** Price of a content in one currency. */
public class Currency implements Serializable {

    private String currency;
    private String id;
    private double price;

    public String getCurrency() {
        return currency;
    }

    public String getId() {
        return id;
    }

    public double getPrice() {
        return price;
    }
}
