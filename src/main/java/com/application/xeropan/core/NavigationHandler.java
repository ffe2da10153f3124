package com.application.xeropan.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of the navigation steps taken on a multi-step screen. next pushes a step, back pops the
 * latest one; the root is the first step taken.
 */
public class NavigationHandler<T> {

    /**
     * Runs when a navigation animation ends. Subclasses add their own work and call super.
     */
    public static class Executor {
        public void onEnd() {
        }
    }

    private final List<T> stack = new ArrayList<>();

    public void next(T element) {
        stack.add(element);
    }

    /**
     * Pops the latest step. An empty stack stays empty.
     */
    public void back() {
        if (!stack.isEmpty()) {
            stack.remove(stack.size() - 1);
        }
    }

    public int size() {
        return stack.size();
    }

    /**
     * The latest step, or null when no step has been taken.
     */
    public T getCurrent() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /**
     * The first step, or null when no step has been taken.
     */
    public T getRoot() {
        return stack.isEmpty() ? null : stack.get(0);
    }
}
