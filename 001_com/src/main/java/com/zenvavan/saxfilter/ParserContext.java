package com.zenvavan.saxfilter;

import java.lang.ref.SoftReference;
import java.util.Stack;

/**
 * A thread-local stack that can be used to store context or contextual information while an XML parser is running. Can
 * be used for debugging.
 */
public class ParserContext {
    /**
     * Using a {@link SoftReference} will ensure that objects are garbage collected if memory is needed.
     */
    private static final ThreadLocal<SoftReference<Stack<String>>> parserContexts = new ThreadLocal<>();

    /**
     * Pushes the specified context onto a stack. The size of the stack indicates the level of context.
     */
    public static void push(final String context) {
        SoftReference<Stack<String>> ref = parserContexts.get();
        // The soft reference can be cleared under memory pressure. A fresh empty stack then
        // replaces it, and earlier entries are lost.
        Stack<String> refData = (ref == null ? null : ref.get());
        if (ref == null || refData == null) {
            refData = new Stack<>();
            ref = new SoftReference<>(refData);
            parserContexts.set(ref);
        }
        refData.push(context);
    }

    /**
     * Pops the last context off the stack and returns it.
     */
    public static String pop() {
        SoftReference<Stack<String>> ref = parserContexts.get();
        if (ref == null)
            return null;
        Stack<String> stack = ref.get();
        // Popping an empty or collected stack returns null instead of throwing.
        if (stack == null || stack.isEmpty()) {
            parserContexts.remove();
            return null;
        }
        String ret = stack.pop();
        if (stack.isEmpty()) {
            // The thread-local entry is dropped once the stack is empty, so idle threads hold no
            // stack.
            parserContexts.remove();
        }
        return ret;
    }

    /**
     * Returns the context last pushed and "current".
     */
    public static String peek() {
        SoftReference<Stack<String>> ref = parserContexts.get();
        if (ref != null) {
            Stack<String> refData = ref.get();
            if (refData == null || refData.isEmpty())
                return null;
            return refData.peek();
        }
        return null;
    }

    /**
     * Gets a copy of the current thread's context stack. If there's no context on the stack, an empty stack is
     * returned.
     * 
     * @return this thread's context stack
     */
    public static Stack<String> get() {
        // Returns a copy, so changes to it do not affect this thread's context.
        final Stack<String> stack = new Stack<>();
        final SoftReference<Stack<String>> ref = parserContexts.get();
        if (ref != null) {
            final Stack<String> refData = ref.get();
            if (refData != null)
                stack.addAll(refData);
        }
        return stack;
    }

    /**
     * Sets this thread's entire context stack.
     */
    public static void set(final Stack<String> stack) {
        // Copied, so later changes to the caller's stack are not seen. A null argument throws
        // NullPointerException.
        final Stack<String> s = new Stack<>();
        s.addAll(stack);
        parserContexts.set(new SoftReference<>(s));
    }

    /**
     * Clears this thread's context.
     */
    public static void remove() {
        parserContexts.remove();
    }

    /**
     * Gets the context as a string (useful for debugging). The default delimiter (" > ") is used.
     * 
     * @return the formatted context
     */
    public static String asString() {
        return asString(" > ");
    }

    /**
     * Gets the context as a string (useful for debugging), using a specified delimiter.
     * 
     * @param delimiter
     *            the delimiter to use between context levels
     * @return the formatted context
     */
    public static String asString(final String delimiter) {
        boolean first = true;
        final StringBuilder sb = new StringBuilder();
        // Walks the stack from the oldest entry to the newest. After push("a") and push("b"),
        // asString() gives "a > b".
        for (final String context : get()) {
            if (!first)
                sb.append(delimiter);
            first = false;
            sb.append(context);
        }
        return sb.toString();
    }

}
