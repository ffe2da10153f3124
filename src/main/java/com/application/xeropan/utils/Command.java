package com.application.xeropan.utils;

/**
 * A step that can be carried out and taken back (the shop screen states use it).
 */
public interface Command {

    void execute();

    void undo();
}
