package com.galdario.util;

/**
 * 定义公共常量
 */

public class Constant {

}
