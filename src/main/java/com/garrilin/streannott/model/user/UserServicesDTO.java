package com.garrilin.streannott.model.user;

import java.io.Serializable;

/** User services/entitlements returned after a purchase (stored as is). */
public class UserServicesDTO implements Serializable {
}
