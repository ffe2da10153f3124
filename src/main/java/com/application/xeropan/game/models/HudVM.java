package com.application.xeropan.game.models;

import java.io.Serializable;

/**
 * The island HUD's state handed to the developer fragment screen as an intent extra. That screen
 * only passes it on; it carries no values of its own yet.
 */
public class HudVM implements Serializable {
}
