/*
 * Declares an empty public class; it has no fields or methods.
 */
package com.velbetix.ui.layoutmanager.live;

public class SkillDataLayout {
}
