/*
 * Prints a fixed greeting to standard output and exits.
 */
package com.zaldetor.core.prime360corecleaning;

public class App {
	public static void main(String[] args) {
		System.out.println("Hello World!");
	}
}
