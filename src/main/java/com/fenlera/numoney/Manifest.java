/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant in the nested permission class.
 */
package com.fenlera.numoney;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE = "com.fenlera.numoney.permission.C2D_MESSAGE";
	}
}
