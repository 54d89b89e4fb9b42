package com.velmera.j7goodies;

/**
 * A shell link that a jump list holds and reports. The native side reads its fields.
 */
public class Shortcut {

    final String path;
    final String arguments;
    final String iconPath;
    final String title;
    final int iconIndex;
    final String description;

    public Shortcut(String path, String arguments, String iconPath, String title, int iconIndex,
                    String description) {
        this.path = path;
        this.arguments = arguments;
        this.iconPath = iconPath;
        this.title = title;
        this.iconIndex = iconIndex;
        this.description = description;
    }
}
