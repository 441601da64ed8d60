/*
 * Immutable holder of a group's id, name and system flag, shared by the adapters and dialogs.
 */
package com.valletix.android;

public class GroupInfo {
    public final int id;

    public final String name;

    public final boolean isSystem;

    public GroupInfo(int id, String name, boolean isSystem) {
        this.id = id;
        this.name = name;
        this.isSystem = isSystem;
    }
}
