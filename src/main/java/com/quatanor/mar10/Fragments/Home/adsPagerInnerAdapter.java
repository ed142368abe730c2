/*
 * Declares an empty class in the Home package with no fields or methods.
 */
package com.quatanor.mar10.Fragments.Home;

public class adsPagerInnerAdapter  {
}
