package com.garrilin.streannott.model.content;

import java.io.Serializable;

/** Cast or crew entry of a VOD (role: cast, director, audio, subtitles). */
public class Name implements Serializable {

    private String fullName;
    /**
     * Role is a free string, and this class checks no value.
     */
    private String role;

    public String getFullName() {
        return fullName;
    }

    public String getRole() {
        return role;
    }
}
