/*
 * Wraps a single package name string, given to the constructor and kept in a public field.
 */
package com.ralneza.bodysensor.data;

public class PackageInfoInfoData {
	public String packageName;
	
	public PackageInfoInfoData( String name ) {
		packageName = name;
	}
}
