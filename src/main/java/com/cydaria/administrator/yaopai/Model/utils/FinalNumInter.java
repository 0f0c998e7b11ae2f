/*
 * Empty interface that declares no constants or methods.
 */
package com.cydaria.administrator.yaopai.Model.utils;

public interface FinalNumInter {
}
