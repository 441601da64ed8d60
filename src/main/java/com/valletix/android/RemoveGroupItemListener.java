/*
 * Declares an empty public class with no fields or methods.
 */
package com.valletix.android;

public class RemoveGroupItemListener
{
}
