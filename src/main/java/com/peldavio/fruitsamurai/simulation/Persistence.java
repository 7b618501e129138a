package com.peldavio.fruitsamurai.simulation;

/**
 * What the simulation reads of the player's saved state.
 */
public interface Persistence
{
    /**
     * The resource key chosen in a category: 1 for blades, 2 for backgrounds.
     */
    int getActiveResource(int categoryKey);
}
