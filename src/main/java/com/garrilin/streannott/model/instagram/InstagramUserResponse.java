package com.garrilin.streannott.model.instagram;

import java.io.Serializable;

/** Instagram user API response (no member read). */
public class InstagramUserResponse implements Serializable {
}
