/*
 * Filled in by FSSim.initGame; both fields stay null until it runs.
 */
package com.peldavio.fruitsamurai.simulation;

/**
 * The simulation's shared objects.
 */
public class ObjectRegistry
{
    public Persistence persistence;
    public ScreenSystem screenSystem;
}
