/*
 * Plain text holder with autor, msg and updateTime fields and no behavior.
 */
package com.velbetix.ui.model;

public class CelebritySentence {
    public String autor;
    public String msg;
    public String updateTime;
}
