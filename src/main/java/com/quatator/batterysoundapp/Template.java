/*
 * Holds one template's values in plain fields, each set and read through its own accessor with no
 * checks, so a field left unset stays null or zero. The DAO fills instances and screens pass them
 * along, and which fields matter depends on the template's type and mode.
 */
package com.quatator.batterysoundapp;

import java.io.Serializable;

/**
 * One stored template: a row of the templates table. It travels between screens in a Bundle, so it
 * is Serializable.
 */
public class Template implements Serializable {
    private long id;
    private String name;
    private String description;
    private String mode;
    private int status;
    /**
     * A content URI to play for the media and ringtone types; the speech type reads text instead.
     */
    private String media;
    /**
     * The battery percentage used by the level modes.
     */
    private int level;
    /**
     * Read as 0 or 1: the battery receiver sets it to 1 once it plays the template, and a fired
     * template is passed over for the next one.
     */
    private int fired;
    private String text;
    private String phoneNumber;
    private String email;
    private String type;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getFired() {
        return fired;
    }

    public void setFired(int fired) {
        this.fired = fired;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
