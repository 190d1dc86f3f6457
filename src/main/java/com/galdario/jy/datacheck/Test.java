/*
 * Removes braces and double quotes from a literal with a regex and prints the result,
 * A0101,VARCHAR.
 */
package com.galdario.jy.datacheck;

public class Test {

	public static void main(String[] args) {
		String[][] array = new String[2][4];
		for (int i = 0; i < 2; i++) {
			String[] arr = new String[4];
			arr[0] = i + "A";
			arr[1] = i*2 + "A";
			arr[2] = i*3 + "A";
			arr[3] = i*4 + "A";
			array[i] = arr;
		}
		String str = "{\"A0101\",\"VARCHAR\"}";
		System.out.println(str.replaceAll("\\{|\\\"|\\}", ""));
	}

}
