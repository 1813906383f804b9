// Stand-in for me.jessyan.autosize.internal.CustomAdapt (AndroidAutoSize): a target that picks its own side and design size.
package me.jessyan.autosize.internal;

public interface CustomAdapt {
    /** Adapt to the design width (true) or height (false). */
    boolean isBaseOnWidth();

    /** The design size of that side in dp; 0 or less takes the configured one. */
    float getSizeInDp();
}
