/*
 * Holds the reseller's terms-and-conditions text. ResellerDTO exposes it through getInfo,
 * including when that object was built from a BasicResellerDTO.
 */
package com.garrilin.streannott.model.reseller;

import java.io.Serializable;

/** Localized reseller texts. */
public class ResellerInfo implements Serializable {

    private String termsAndConditionsText;

    public String getTermsAndConditionsText() {
        return termsAndConditionsText;
    }
}
