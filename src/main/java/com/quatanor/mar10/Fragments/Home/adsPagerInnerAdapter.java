package com.quatanor.mar10.Fragments.Home;

/**
 * Declares no fields or methods and has no behaviour of its own.
 */
public class adsPagerInnerAdapter  {
}
