package com.zenvavan.saxfilter.dita.metadata;

/**
 * Read when cloning metadata for a child topicref and when adding entries in PARENT_TO_CHILD mode.
 */
public enum MapCascadeBehavior
{
    // not passed on to child topicrefs
    NONE,
    // inherited by child topicrefs and added to
    AUGMENT,
    // inherited, but replaced by the child's own entries
    MOST_SPECIFIC
}
