/*
 * Names the four places a load result can come from.
 */
package app.imageload;

public enum LoadSource {
    LOADED_FROM_MEMORY,
    LOADED_FROM_CACHE,
    LOADED_FROM_CONDITIONAL_CACHE,
    LOADED_FROM_NETWORK
}
