package com.application.xeropan.core.event;

/**
 * The classroom service no longer knows the student (e.g. removed from the class).
 */
public class StudentNotFoundInClassEvent extends Event {
}
